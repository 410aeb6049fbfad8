package com.lordedex.api.analytics.impl.responses

import com.google.gson.annotations.Expose

/**
 * A batch of analytics events with the data common to all of them.
 */
data class AnalyticsLog(
    @Expose val event: String,
    @Expose val timestamp: String,
    @Expose val session_context_session_user: String,
    @Expose val tenant_id: String?,
    @Expose val events: List<AnalyticsLogEvent>,
    @Expose val general_data: Map<String, Any?>,
    @Expose val customer_id: Long?
)
