package com.lordedex.api.analytics.hardwareanalytics

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.hardwaresdk.core.analytics.HardwareAnalytics
import com.lordedex.hardwaresdk.core.enums.Vendor

/**
 * Sends the hardware SDK's failures to the SDK analytics as errors of the failed action.
 */
class HardwareAnalyticsImpl(private val analyticsHandler: AnalyticsHandler) : HardwareAnalytics {

    override fun logError(vendor: Vendor, action: String, error: Throwable) {
        val data = AnalyticsData()
        data.addEntry("vendor", vendor.name)
        error.message?.let { data.addEntry("message", it) }
        analyticsHandler.sendAnalyticsError(action, "hardware", data)
    }
}
