/*
 * Runs a suspend action in a coroutine and routes its result or failure to callbacks. build
 * launches on coroutineScope and runs the action on Dispatchers.IO. complete then runs back in the
 * scope's context, and any thrown exception reaches catch wrapped in Error.
 */
package com.lordedex.api.utils

import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.convertToRequest

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RequestBuilder<T : Any> {

    lateinit var coroutineScope: CoroutineScope
    lateinit var action: suspend () -> T
    lateinit var `catch`: (Error) -> Unit
    lateinit var complete: (T) -> Unit

    fun build(): Request {

        // Cancellation exceptions never reach this handler, so a cancelled request calls neither
        // catch nor complete.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            `catch`(
                Error(throwable)
            )
        }

        // launch, not async: an async coroutine keeps its failure and never hands it to the handler.
        val job = coroutineScope.launch(exceptionHandler) {
            val data = withContext(Dispatchers.IO) {
                action()
            }

            // Runs outside withContext, on the scope's dispatcher; an exception thrown here also
            // ends up in catch.
            complete(data)
        }

        return job.convertToRequest()
    }
}
