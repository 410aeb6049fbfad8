package com.lordedex.api.analytics.impl.responses

import com.google.gson.annotations.Expose

/**
 * The app and SDK builds a session was created with.
 */
data class AnalyticsApplicationData(
    @Expose val version_id: String,
    @Expose val app_build_sha: String,
    @Expose val sdk_commit: String,
    @Expose val tenant: String?,
    @Expose val sdk_version: String
)
