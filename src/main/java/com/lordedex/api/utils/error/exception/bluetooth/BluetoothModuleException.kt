/*
 * Builds errors for Bluetooth module failures, usually prefixed with the operation name. The
 * companion invoke replaces a null message with the error code's message, then chooses a
 * constructor by which vendor values are present. The private constructors add the prefix and
 * delegate to the primary constructor, which forwards the vendor and the first vendor code to
 * BluetoothBaseException and keeps the additional code in its own override.
 */
package com.lordedex.api.utils.error.exception.bluetooth

import com.lordedex.api.impl.enums.Vendor
import com.lordedex.api.utils.error.errorcode.LordedexErrorCode
import com.lordedex.hardwaresdk.core.enums.Operation

/**
 * Exception for Bluetooth Module issues.
 */
class BluetoothModuleException(
    override val message: String,
    override val errorCode: LordedexErrorCode,
    override val hwVendor: Vendor = Vendor.OTAKEYS,
    override val vendorErrorCode: Int? = null,
    override val additionalVendorErrorCode: Int? = null
) : BluetoothBaseException(
    message,
    errorCode,
    hwVendor,
    vendorErrorCode
) {
    companion object {
        /**
         * With a vendor, the result keeps whichever vendor codes are present: both, only the
         * first, or none. The additional code is kept only when the first code is also set.
         * Without a vendor, both codes are dropped and OTAKEYS applies. Every branch produces the
         * operation name, a space, then the message or the code's default message.
         */
        operator fun invoke(
            operation: Operation,
            errorCode: LordedexErrorCode,
            message: String? = null,
            hwVendor: Vendor? = null,
            vendorErrorCode: Int? = null,
            additionalVendorErrorCode: Int? = null
        ) = if (hwVendor != null) {
            if (vendorErrorCode != null) if (additionalVendorErrorCode != null)
                BluetoothModuleException(
                    operation.name + " " + (message ?: errorCode.message),
                    errorCode,
                    hwVendor,
                    vendorErrorCode,
                    additionalVendorErrorCode
                )
            else
                BluetoothModuleException(
                    operation,
                    message ?: errorCode.message,
                    errorCode,
                    hwVendor,
                    vendorErrorCode
                )
            else BluetoothModuleException(
                operation.name + " " + (message ?: errorCode.message),
                errorCode,
                hwVendor
            )
        } else
            BluetoothModuleException(
                operation,
                message ?: errorCode.message,
                errorCode
            )
    }

    /**
     * Unlike invoke, this adds no operation prefix.
     */
    constructor(errorCode: LordedexErrorCode) : this(errorCode.message, errorCode)

    private constructor(
        operation: Operation,
        message: String,
        errorCode: LordedexErrorCode
    ) : this(operation.name + " " + message, errorCode)

    /**
     * Passes an explicit null so the additional vendor code stays unset.
     */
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
        vendorErrorCode,
        null
    )
}
