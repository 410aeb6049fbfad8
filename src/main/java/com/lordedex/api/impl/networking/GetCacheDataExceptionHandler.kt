/*
 * Coroutine exception handler that converts an uncaught Throwable into an Error and forwards it to
 * onError.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.interfaces.Error
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class GetCacheDataExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val onError: (Error) -> Unit
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * onError is called on whatever thread the failing coroutine ran on. Nothing is rethrown.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        onError(Error(exception))
    }
}
