/*
 * Routes an ActionResult to logging, analytics and callbacks, and keeps no state between calls;
 * the analytics handler is passed in on each call. A LogResult is logged, then its analytics event
 * is sent if present, then its action runs if present. An ErrorResult is logged and turned into
 * one ErrorSubject. When errorType is set, that subject goes into a failure BluetoothEvent chosen
 * by errorType, and the event is sent. The same subject is then given to onError.
 */
package continental.accm

import com.lordedex.api.utils.error.errorcode.CarKeyErrorType as ErrorType
import com.lordedex.api.interfaces.Error as ErrorSubject
import bluetooth.analytics.BluetoothEvent
import com.lordedex.api.utils.error.exception.bluetooth.BluetoothModuleException
import timber.log.Timber
import com.lordedex.api.analytics.AnalyticsHandler

object ActionResultHandler {
fun handle(actionResult: ActionResult, analyticsHandler: AnalyticsHandler) { with(actionResult) {
    if (this is ActionResult.LogResult) {
        val logResult: ActionResult.LogResult = this
        Timber.d("ContinentalACCMActionResult " + logResult.logMessage)
        val analyticsEvent = logResult.analyticsEvent
        if (analyticsEvent != null) {
            analyticsEvent.sendAnalytics(analyticsHandler)
        }
        val callback = logResult.action
        if (callback != null) {
            callback.invoke()
        }
    } else if (this is ActionResult.ErrorResult) {
        val errorResult: ActionResult.ErrorResult = this
        // String concatenation turns a missing throwable's message into the text "null", so the
        // log line is still written.
        Timber.d("ContinentalACCMActionResult " + errorResult.description + " : " + errorResult.error?.message)
        val throwable = errorResult.error
        val errorType = errorResult.errorType
        // The source is chosen in this order: the given throwable, then a BluetoothModuleException built
        // from errorType, then a plain Exception carrying errorMessage. An error code is attached
        // only when errorType is present.
        val errorSubject = if (throwable != null) ErrorSubject(throwable, errorType?.code) else if (errorType != null) ErrorSubject(BluetoothModuleException(errorType), errorType.code) else ErrorSubject(Exception(errorResult.description))
        Timber.d("Error code = %s", errorSubject.errorCode)
        // With no errorType, no analytics event is sent, but onError below still runs.
        if (errorType != null) {
            val bluetoothEvent: BluetoothEvent? = when (errorType) {
                ErrorType.CONTINENTAL_ACCM_SESSION_CREATION_ERROR -> BluetoothEvent.OpenSessionFailure(errorSubject)
                ErrorType.CONTINENTAL_ACCM_CLOSE_SESSION_ERROR -> BluetoothEvent.CloseSessionFailure(errorSubject)
                // Both key-related types map to EnableKeyFailure, and no event is built unless
                // bluetoothEventId and rentalId are both set; for example, a result with only a
                // description and this errorType sends nothing.
                ErrorType.CONTINENTAL_ACCM_VIRTUAL_KEY_SELECT_ERROR, ErrorType.CONTINENTAL_ACCM_NO_VIRTUAL_KEYS_ERROR -> {
                    val detail = errorResult.bluetoothEventId
                    val subject = errorResult.rentalId
                    if (detail == null || subject == null) null else BluetoothEvent.EnableKeyFailure(detail, subject, errorSubject)
                }
                ErrorType.CONTINENTAL_ACCM_CONNECTED_TO_CAR_ERROR -> {
                    val detail2 = errorResult.bluetoothEventId
                    val subject2 = errorResult.rentalId
                    if (detail2 == null || subject2 == null) null else BluetoothEvent.ConnectedToCarFailure(detail2, subject2, errorSubject)
                }
                ErrorType.CONTINENTAL_ACCM_UNLOCK_CAR_ERROR -> {
                    val detail3 = errorResult.bluetoothEventId
                    val subject3 = errorResult.rentalId
                    val errorCode = errorResult.vehicleId
                    // Lock and unlock also require vehicleId, which becomes the first argument of
                    // the event; if any of the three is missing, the event is skipped without
                    // logging.
                    if (detail3 == null || subject3 == null || errorCode == null) null else BluetoothEvent.UnlockFailure(errorCode.toLong(), detail3, subject3, errorSubject)
                }
                ErrorType.CONTINENTAL_ACCM_LOCK_CAR_ERROR -> {
                    val detail4 = errorResult.bluetoothEventId
                    val subject4 = errorResult.rentalId
                    val errorCode2 = errorResult.vehicleId
                    if (detail4 == null || subject4 == null || errorCode2 == null) null else BluetoothEvent.LockFailure(errorCode2.toLong(), detail4, subject4, errorSubject)
                }
            }
            if (bluetoothEvent != null) {
                bluetoothEvent.sendAnalytics(analyticsHandler)
            }
        }
        // Runs after any analytics send, whether or not an event was built, and receives the same
        // ErrorSubject that went into the event.
        val listener = errorResult.onError
        if (listener != null) {
            listener.invoke(errorSubject)
        }
    }
}
}
}
