package com.lordedex.api.analytics.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * How analytics events are batched: events per upload and seconds between uploads.
 */
data class AnalyticsSettings(
    @Expose @SerializedName("batch_size") val batchSize: Int?,
    @Expose @SerializedName("reporting_interval") val reportingInterval: Int?
)
