package com.lordedex.massiv.ui.registration.identityverification.driver

/** How the driver licence data of a registration was obtained. */
enum class ExtractionMethod {
    NONE,
    JUMIO_SCAN_LICENSE,
    MIV_SCAN_LICENSE,
    BARCODE,
    BARCODE_OCR
}
