package com.lordedex.api.impl.enums

import com.lordedex.hardwaresdk.core.enums.Vendor as HSDKVendor

/**
 * Car-key hardware vendor of a vehicle or rental, as the backend names it.
 */
enum class Vendor {
    OTAKEYS,
    MENSA,
    SELRALIN,
    INVERS_CLOUDBOXX,
    TELTONIKA_FM,
    CONTINENTAL_ACCM
}

/**
 * Any vendor not listed here maps to OTHER, so those vendors cannot be told apart after mapping.
 */
fun Vendor.mapToHardwareSDKVendor() = when(this) {
    Vendor.OTAKEYS -> HSDKVendor.OTAKEYS
    Vendor.MENSA -> HSDKVendor.MENSA
    Vendor.SELRALIN -> HSDKVendor.SELRALIN
    Vendor.INVERS_CLOUDBOXX -> HSDKVendor.INVERS_CLOUDBOXX
    Vendor.TELTONIKA_FM -> HSDKVendor.TELTONIKA_FM
    Vendor.CONTINENTAL_ACCM -> HSDKVendor.CONTINENTAL_ACCM
    else -> HSDKVendor.OTHER
}
