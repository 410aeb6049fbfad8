package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A policy document (terms, privacy policy) the customer agrees to; one of a single market names
 * the market.
 */
data class PrivacyPolicyDocument(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("title") val documentTitle: String?,
    @Expose @SerializedName("url") val documentUrl: String?,
    @Expose @SerializedName("market_id") val marketId: Long? = null
)
