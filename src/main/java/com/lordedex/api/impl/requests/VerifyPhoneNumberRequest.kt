package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The account verification code the customer received.
 */
data class VerifyPhoneNumberRequest(
    @Expose @SerializedName("code") val code: String?
)
