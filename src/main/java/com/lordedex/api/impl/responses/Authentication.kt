package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The tokens a login hands out: the API token, the refresh token, the realtime-database token and
 * the multi-factor nonce of the device.
 */
data class Authentication(
    @Expose @SerializedName("token") val authorizationToken: String?,
    @Expose @SerializedName("refresh_token") val refreshToken: String,
    @Expose @SerializedName("firebase_token") val firebaseToken: String?,
    @Expose @SerializedName("nonce") val nonce: String?
)
