/*
 * Registered under the CoroutineExceptionHandler context key, so a scope built with it sends
 * uncaught failures here. Each exception is wrapped in Error and handed to the callback before the
 * debug log line is written.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.interfaces.Error

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

import timber.log.Timber

// Passes uncaught coroutine failures to the callback and logs them
class CatchExceptionHandler(
    private val `catch`: (Error) -> Unit
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        `catch`(Error(exception))
        Timber.d("CoroutineExceptionHandler got $exception")
    }

}
