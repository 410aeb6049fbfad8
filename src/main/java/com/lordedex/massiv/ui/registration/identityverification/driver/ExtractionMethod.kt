package com.lordedex.massiv.ui.registration.identityverification.driver

/** How the licence data was obtained: not at all, by a scan, or read from the barcode. */
enum class ExtractionMethod {
    NONE,
    JUMIO_SCAN_LICENSE,
    MIV_SCAN_LICENSE,
    BARCODE,
    BARCODE_OCR
}
