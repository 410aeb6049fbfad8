package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The backend's answer to a password-reset request, to be shown to the customer.
 */
data class ResetPasswordResponse(
    @Expose @SerializedName("message") val message: List<String>?
)
