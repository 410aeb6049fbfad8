package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The multi-factor code typed by the customer, with the nonce of the login it completes.
 */
data class MFADeviceVerifyRequest(
    @Expose @SerializedName("code") val code: String,
    @Expose @SerializedName("nonce") val nonce: String?
)
