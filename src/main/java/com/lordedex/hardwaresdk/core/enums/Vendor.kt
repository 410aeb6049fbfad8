package com.lordedex.hardwaresdk.core.enums

/**
 * Car-key hardware vendors known to the hardware SDK; vendors it has no client for are OTHER.
 */
enum class Vendor {
    OTAKEYS,
    MENSA,
    SELRALIN,
    INVERS_CLOUDBOXX,
    TELTONIKA_FM,
    CONTINENTAL_ACCM,
    OTHER
}
