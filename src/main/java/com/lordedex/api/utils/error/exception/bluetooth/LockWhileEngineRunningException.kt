/*
 * Bluetooth error for locking while the engine is running, always with LOCK_WHILE_ENGINE_RUNNING.
 * The companion invoke uses the code's message for null and always leaves the vendor at OTAKEYS;
 * only the constructor accepts another vendor.
 */
package com.lordedex.api.utils.error.exception.bluetooth

import com.lordedex.api.impl.enums.Vendor
import com.lordedex.api.utils.error.errorcode.BleErrorCode

class LockWhileEngineRunningException(
    override val message: String,
    override val hwVendor: Vendor = Vendor.OTAKEYS
) : BluetoothBaseException(
    message, BleErrorCode.LOCK_WHILE_ENGINE_RUNNING, hwVendor
) {

    companion object {
        operator fun invoke(
            message: String? = null
        ) = LockWhileEngineRunningException(
            message ?: BleErrorCode.LOCK_WHILE_ENGINE_RUNNING.message
        )
    }
}
