package com.lordedex.api.impl.networking.repository

import com.lordedex.api.interfaces.Error
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A [CoroutineExceptionHandler] for posting [Vehicle] conditions to the server.
 *
 * Forwards the exception to the [onError] on the main thread and, unless the submission was rejected as illegal,
 * calls [VehicleRepository.syncVehicleConditions] on the [repository].
 */
internal class PostVehicleConditionsExceptionHandler(
        key: CoroutineExceptionHandler.Key,
        private val repository: VehicleRepository,
        private val onError: (Error) -> Unit
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Invoked for exceptions not caught in coroutines that have this handler in their context.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // onError always runs on the main thread, whatever the exception type.
        repository.scope.launch(Dispatchers.Main) { onError(Error(exception)) }

        // Don't resend the conditions if the submission was rejected as illegal.
        if(exception !is Error || exception.errorCode != SdkErrorCode.ILLEGAL_VEHICLE_CONDITION_REPORT_SUBMISSION.code)
            // Any throwable that is not an Error, or an Error with another code, triggers a
            // resync.
            repository.syncVehicleConditions(syncDelay = 30000L)
    }
}
