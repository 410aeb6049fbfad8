/*
 * Coroutine exception handler for the re-auth work. It only logs the Throwable at error level
 * through Timber.
 */
package com.lordedex.api.impl.networking

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

class ReAuthSyncExceptionHandler(
    key: CoroutineExceptionHandler.Key
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception is neither rethrown nor passed to any callback.
        Timber.e(exception, "Faced exception during reAuth")
    }
}
