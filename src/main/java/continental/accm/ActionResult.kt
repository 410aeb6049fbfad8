package continental.accm

import com.lordedex.api.utils.error.errorcode.CarKeyErrorType as ErrorType
import com.lordedex.api.interfaces.Error as ErrorSubject
import bluetooth.analytics.BluetoothEvent

/**
 * Outcome of an accessory action. handle() logs both kinds, and only ErrorResult feeds an error
 * listener.
 */
sealed class ActionResult {
    /**
     * Only description is required. Failure analytics also need bluetoothEventId and rentalId,
     * plus vehicleId for lock and unlock.
     */
    class ErrorResult constructor(
        val error: Throwable? = null,
        val description: String,
        val errorType: ErrorType? = null,
        val bluetoothEventId: String? = null,
        val rentalId: String? = null,
        val vehicleId: Long? = null,
        val onError: ((ErrorSubject) -> Unit)? = null,
    ) : ActionResult()

    class LogResult constructor(
        val logMessage: String,
        val analyticsEvent: BluetoothEvent? = null,
        val action: (() -> Unit)? = null,
    ) : ActionResult()
}
