/*
 * Runs a keyless vehicle action (unlock, lock or lock attempt) and reports its result. Each
 * subtype carries its own callbacks for finishing the action and sending feedback. The shared
 * methods map the subtype to a hardware failure code, an Operation, a set of device commands and
 * analytics events. Lock2 and LockAttempt share the lock error code, the LOCK operation and the
 * lock analytics events. They differ only in their commands: Lock2 includes CHECK_IN, while
 * LockAttempt includes CHECK_OUT.
 */
package app.keyless

import com.lordedex.api.analytics.AnalyticsHandler
import bluetooth.analytics.BluetoothEvent
import com.selralin.keyless.DeviceOperation
import com.lordedex.hardwaresdk.core.enums.Operation
import com.lordedex.api.interfaces.Error as BluetoothError
import com.lordedex.api.utils.error.errorcode.LordedexErrorCode
import com.lordedex.api.utils.error.errorcode.BleErrorCode

sealed class KeylessOperation {
    /**
     * Each call to concludeOperation runs exactly one of the two callbacks, chosen by whether an
     * error was passed.
     */
    class Unlock (
        private val onCatch: (BluetoothError) -> Unit,
        private val onComplete: () -> Unit,
        private val sendFeedbackBlock: (suspend KeylessOperation.() -> Unit)
    ): KeylessOperation() {
        override fun concludeOperation(error: BluetoothError?) {
            // onCatch returns Unit, which is non-null, so the elvis branch runs onComplete only
            // when error is null.
            error?.let { onCatch(it) } ?: onComplete()
        }
        /**
         * Runs the supplied block with this operation as its receiver, so the block can call the
         * shared helpers such as getCommands.
         */
        override suspend fun sendFeedback() = sendFeedbackBlock()
    }

    class Lock2 (
        private val onCatch: (BluetoothError) -> Unit,
        private val onComplete: () -> Unit,
        private val sendFeedbackBlock: (suspend KeylessOperation.() -> Unit)
    ): KeylessOperation() {
        override fun concludeOperation(error: BluetoothError?) {
            error?.let { onCatch(it) } ?: onComplete()
        }
        override suspend fun sendFeedback() = sendFeedbackBlock()
    }

    class LockAttempt(
        private val onCatch: (BluetoothError) -> Unit,
        private val onComplete: () -> Unit,
        private val sendFeedbackBlock: (suspend KeylessOperation.() -> Unit)
    ): KeylessOperation() {
        override fun concludeOperation(error: BluetoothError?) {
            error?.let { onCatch(it) } ?: onComplete()
        }
        override suspend fun sendFeedback() = sendFeedbackBlock()
    }

    /**
     * The default of null lets callers signal success by calling concludeOperation() with no
     * argument.
     */
    abstract fun concludeOperation(error: BluetoothError? = null)
    abstract suspend fun sendFeedback()

    fun getHardwareFailureCode(): LordedexErrorCode = when(this) {
        is LockAttempt,
        is Lock2 -> BleErrorCode.HARDWARE_LOCK_FAILURE
        is Unlock -> BleErrorCode.HARDWARE_UNLOCK_FAILURE
    }

    fun getLockAction(): Operation = when(this) {
        is LockAttempt,
        is Lock2 -> Operation.LOCK
        is Unlock -> Operation.UNLOCK
    }

    /**
     * Unlock sends CHECK_IN, UNLOCK_ALL and IGNITION_ENABLE, while LockAttempt sends LOCK,
     * IGNITION_INHIBIT and CHECK_OUT.
     */
    fun getCommands(): Set<DeviceOperation> = when(this) {
        is Lock2 -> setOf(DeviceOperation.CHECK_IN, DeviceOperation.LOCK, DeviceOperation.IGNITION_INHIBIT)
        is Unlock -> setOf(DeviceOperation.CHECK_IN, DeviceOperation.UNLOCK_ALL, DeviceOperation.IGNITION_ENABLE)
        is LockAttempt -> setOf(DeviceOperation.LOCK, DeviceOperation.IGNITION_INHIBIT, DeviceOperation.CHECK_OUT)
    }

    /**
     * Both lock subtypes produce the same BluetoothEvent.Lock2 event, so analytics cannot tell a
     * LockAttempt from a Lock2.
     */
    fun trackEvent(analyticsHandler: AnalyticsHandler, bluetoothEventId: String, rentalId: String, vehicleId: Long) =
        (when(this) {
            is Unlock -> BluetoothEvent.Unlock(vehicleId, bluetoothEventId, rentalId)
            is Lock2,
            is LockAttempt -> BluetoothEvent.Lock2(vehicleId, bluetoothEventId, rentalId)
        }).sendAnalytics(analyticsHandler)

    /**
     * Unlock failures are reported as UnlockFailure, and failures of either lock subtype as
     * LockFailure, each carrying the error.
     */
    fun trackError(vehicleId: Long, analyticsHandler: AnalyticsHandler, error: BluetoothError, bluetoothEventId: String, rentalId: String) =
        (when(this) {
            is Unlock -> BluetoothEvent.UnlockFailure(vehicleId, bluetoothEventId, rentalId, error)
            is Lock2,
            is LockAttempt -> BluetoothEvent.LockFailure(vehicleId, bluetoothEventId, rentalId, error)
        }).sendAnalytics(analyticsHandler)

}
