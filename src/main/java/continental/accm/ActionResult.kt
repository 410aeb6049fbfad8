package continental.accm

import codes.ErrorType
import errors.ErrorSubject
import bluetooth.analytics.BluetoothEvent

/**
 * Outcome of an accessory action. handle() logs both kinds, and only ErrorResult feeds an error
 * listener.
 */
sealed class ActionResult {
    /**
     * Only errorMessage is required. Failure analytics also need detail and subject, plus
     * errorCode for lock and unlock.
     */
    class ErrorResult constructor(
        val throwable: Throwable? = null,
        val errorMessage: String,
        val errorType: ErrorType? = null,
        val detail: String? = null,
        val subject: String? = null,
        val errorCode: Long? = null,
        val listener: ((ErrorSubject) -> Unit)? = null,
    ) : ActionResult()

    class LogResult constructor(
        val logMessage: String,
        val analyticsEvent: BluetoothEvent? = null,
        val callback: (() -> Unit)? = null,
    ) : ActionResult()
}
