/*
 * Signals that Bluetooth is turned off, always with BLE_DISABLED. The companion invoke uses that
 * code's message when none is given.
 */
package com.lordedex.api.utils.error.exception.bluetooth

import com.lordedex.api.utils.error.errorcode.BleErrorCode
import com.lordedex.api.utils.error.exception.LordedexException
import com.lordedex.hardwaresdk.core.enums.Operation

class BluetoothNotEnabledException(override val message: String) :
    LordedexException(
        message,
        BleErrorCode.BLE_DISABLED
    ) {

    companion object {
        operator fun invoke(
            operation: Operation,
            message: String? = null
        ) =
            BluetoothNotEnabledException(
                operation,
                message ?: BleErrorCode.BLE_DISABLED.message
            )
    }

    /**
     * The text becomes the operation name, a space, then the message.
     */
    private constructor(
        operation: Operation,
        message: String
    ) : this(operation.name + " " + message)
}
