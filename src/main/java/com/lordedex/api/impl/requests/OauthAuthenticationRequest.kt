package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A login with the tokens of an external identity provider.
 */
data class OauthAuthenticationRequest(
    @Expose @SerializedName("access_token") val accessToken: String,
    @Expose @SerializedName("refresh_token") val refreshToken: String,
    @Expose @SerializedName("provider") val provider: String
)
