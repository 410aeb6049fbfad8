package com.lordedex.api.analytics.impl.responses

import com.google.gson.annotations.Expose

/**
 * The session-creation event sent when analytics starts for a customer or an anonymous session.
 */
data class AnalyticsData(
    @Expose val event_type: String,
    @Expose val event_timestamp: String,
    @Expose val subcategory: String,
    @Expose val event_version: Long,
    @Expose val user_id: Long?,
    @Expose val app_user_id: String,
    @Expose val client_id: String,
    @Expose val application: AnalyticsApplicationData,
    @Expose val event_properties: HashMap<String, Any>,
    @Expose val language: String,
    @Expose val device_context: AnalyticsDeviceInfo
)
