package continental.accm

import codes.ErrorType
import errors.ErrorSubject
import bluetooth.analytics.BluetoothEvent
import app.hardware.errors.SubCodedException
import timber.log.Timber
import tracking.AnalyticsHandler

/**
 * Every result is logged. Analytics, callback and listener run only when their optional fields are
 * set, and analytics are sent before the callback or listener is invoked.
 */
fun ActionResult.handle(analyticsHandler: AnalyticsHandler) {
    if (this is ActionResult.LogResult) {
        val logResult: ActionResult.LogResult = this
        Timber.a("ContinentalACCMActionResult " + logResult.logMessage)
        val analyticsEvent = logResult.analyticsEvent
        if (analyticsEvent != null) {
            analyticsEvent.sendAnalytics(analyticsHandler)
        }
        val callback = logResult.callback
        if (callback != null) {
            callback.invoke()
        }
    } else if (this is ActionResult.ErrorResult) {
        val errorResult: ActionResult.ErrorResult = this
        Timber.a("ContinentalACCMActionResult " + errorResult.errorMessage + " : " + errorResult.throwable?.message)
        val throwable = errorResult.throwable
        val errorType = errorResult.errorType
        // The source is chosen in this order: the given throwable, then a SubCodedException built
        // from errorType, then a plain Exception carrying errorMessage. An error code is attached
        // only when errorType is present.
        val errorSubject = if (throwable != null) ErrorSubject(throwable, errorType?.code) else if (errorType != null) ErrorSubject(SubCodedException(errorType), errorType.code) else ErrorSubject(Exception(errorResult.errorMessage))
        Timber.a("Error code = %s", errorSubject.errorCode)
        if (errorType != null) {
            // Each branch yields null, and nothing is sent, when any field its event needs is
            // missing.
            val bluetoothEvent: BluetoothEvent? = when (errorType) {
                ErrorType.CONTINENTAL_ACCM_SESSION_CREATION_ERROR -> BluetoothEvent.OpenSessionFailure(errorSubject)
                ErrorType.CONTINENTAL_ACCM_CLOSE_SESSION_ERROR -> BluetoothEvent.CloseSessionFailure(errorSubject)
                ErrorType.CONTINENTAL_ACCM_VIRTUAL_KEY_SELECT_ERROR, ErrorType.CONTINENTAL_ACCM_NO_VIRTUAL_KEYS_ERROR -> {
                    val detail = errorResult.detail
                    val subject = errorResult.subject
                    if (detail == null || subject == null) null else BluetoothEvent.EnableKeyFailure(detail, subject, errorSubject)
                }
                ErrorType.CONTINENTAL_ACCM_CONNECTED_TO_CAR_ERROR -> {
                    val detail2 = errorResult.detail
                    val subject2 = errorResult.subject
                    if (detail2 == null || subject2 == null) null else BluetoothEvent.ConnectedToCarFailure(detail2, subject2, errorSubject)
                }
                ErrorType.CONTINENTAL_ACCM_UNLOCK_CAR_ERROR -> {
                    val detail3 = errorResult.detail
                    val subject3 = errorResult.subject
                    val errorCode = errorResult.errorCode
                    if (detail3 == null || subject3 == null || errorCode == null) null else BluetoothEvent.UnlockFailure(errorCode.toLong(), detail3, subject3, errorSubject)
                }
                ErrorType.CONTINENTAL_ACCM_LOCK_CAR_ERROR -> {
                    val detail4 = errorResult.detail
                    val subject4 = errorResult.subject
                    val errorCode2 = errorResult.errorCode
                    if (detail4 == null || subject4 == null || errorCode2 == null) null else BluetoothEvent.LockFailure(errorCode2.toLong(), detail4, subject4, errorSubject)
                }
            }
            if (bluetoothEvent != null) {
                bluetoothEvent.sendAnalytics(analyticsHandler)
            }
        }
        // The listener is invoked even when no analytics event was built, always with the same
        // errorSubject.
        val listener = errorResult.listener
        if (listener != null) {
            listener.invoke(errorSubject)
        }
    }
}
