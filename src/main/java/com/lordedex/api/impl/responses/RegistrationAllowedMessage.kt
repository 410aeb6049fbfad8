package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Whether registering is allowed at a position, with the message to show.
 */
data class RegistrationAllowedMessage(
    @Expose @SerializedName("allowed") val allowed: Boolean,
    @Expose @SerializedName("message") val message: String?
)
