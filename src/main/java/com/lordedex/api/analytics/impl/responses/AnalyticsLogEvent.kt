package com.lordedex.api.analytics.impl.responses

import com.google.gson.annotations.Expose

/**
 * One buffered analytics event.
 */
data class AnalyticsLogEvent(
    @Expose val timestamp: String,
    @Expose val category: String,
    @Expose val subcategory: String,
    @Expose val data: Map<String, Any>,
    @Expose val code: Map<String, String>?
)
