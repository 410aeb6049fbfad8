/*
 * Logs any coroutine failure that reaches this handler at debug level through Timber, then drops
 * it, so no caller is told about it.
 */
package com.lordedex.api.impl.networking.repository

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

class ClearConditionsCacheForRentalExceptionHandler(k: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(k), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Timber.d(exception)
    }
}
