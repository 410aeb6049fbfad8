/*
 * Builds Bluetooth connection errors whose text normally starts with the name of the failing
 * operation. The companion invoke is the usual entry point: it replaces a null message with the
 * error code's message, then picks a constructor based on which vendor details are present. Every
 * path ends in the primary constructor, which passes the fields up to BluetoothBaseException.
 */
package com.lordedex.api.utils.error.exception.bluetooth

import com.lordedex.api.impl.enums.Vendor
import com.lordedex.api.utils.error.errorcode.LordedexErrorCode
import com.lordedex.hardwaresdk.core.enums.Operation

/**
 * Exception for bluetooth connection issues.
 */
class BluetoothConnectionException(
    override val message: String,
    override val errorCode: LordedexErrorCode,
    override val hwVendor: Vendor = Vendor.OTAKEYS,
    override val vendorErrorCode: Int? = null
) : BluetoothBaseException(
    message,
    errorCode,
    hwVendor,
    vendorErrorCode
) {

    companion object {
        /**
         * Three cases. A vendor and a vendor code keep both. A vendor alone keeps the vendor with
         * no code. No vendor gives the OTAKEYS default, and any vendor code passed without a
         * vendor is dropped. Each case prefixes the operation name, so the text "timeout" becomes
         * the name, a space, then "timeout".
         */
        operator fun invoke(
            operation: Operation,
            errorCode: LordedexErrorCode,
            message: String? = null,
            hwVendor: Vendor? = null,
            vendorErrorCode: Int? = null
        ) = if (hwVendor != null && vendorErrorCode != null)
            BluetoothConnectionException(
                operation,
                message ?: errorCode.message,
                errorCode,
                hwVendor,
                vendorErrorCode
            )
        else if (hwVendor != null)
            BluetoothConnectionException(
                operation.name + " " + (message ?: errorCode.message),
                errorCode,
                hwVendor
            )
        else BluetoothConnectionException(
            operation,
            message ?: errorCode.message,
            errorCode
        )
    }

    /**
     * Adds no operation prefix; the text is just the code's message.
     */
    constructor(errorCode: LordedexErrorCode) : this(errorCode.message, errorCode)

    private constructor(
        operation: Operation,
        message: String,
        errorCode: LordedexErrorCode
    ) : this(operation.name + " " + message, errorCode)

    private constructor(
        operation: Operation,
        message: String,
        errorCode: LordedexErrorCode,
        hwVendor: Vendor,
        vendorErrorCode: Int
    ) : this(
        operation.name + " " + message,
        errorCode,
        hwVendor,
        vendorErrorCode
    )
}
