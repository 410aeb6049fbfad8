package com.lordedex.api.analytics.impl.responses

import com.google.gson.annotations.Expose

/**
 * The device context sent with a login or a device registration.
 */
data class AnalyticsDeviceContext(
    @Expose val device: AnalyticsDeviceInfo
)
