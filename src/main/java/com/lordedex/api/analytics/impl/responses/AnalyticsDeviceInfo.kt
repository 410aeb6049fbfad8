package com.lordedex.api.analytics.impl.responses

import com.google.gson.annotations.Expose

/**
 * The device as analytics reports it; UUID is empty until the device id has been generated.
 */
data class AnalyticsDeviceInfo(
    @Expose val os_version: String,
    @Expose val model: String,
    @Expose val manufacturer: String,
    @Expose val platform: Int,
    @Expose val UUID: String = "",
    @Expose val anonymous_id: String? = null,
    @Expose val advertising_id: String? = null
)
