package com.lordedex.hardwaresdk.core.analytics

import com.lordedex.hardwaresdk.core.enums.Vendor

/**
 * Where the hardware SDK reports failed car-key calls; the app supplies the implementation.
 */
interface HardwareAnalytics {
    fun logError(vendor: Vendor, action: String, error: Throwable)
}
