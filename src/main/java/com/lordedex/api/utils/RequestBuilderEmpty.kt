/*
 * Launches the suspend action on the IO dispatcher in the given scope, then calls complete in the
 * scope's own context, and wraps the launched job as a Request.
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

internal class RequestBuilderEmpty {
    /**
     * All four lateinit properties must be set before build, or reading them throws.
     */
    lateinit var action: suspend () -> Unit
    lateinit var `catch`: (error: Error) -> Unit
    lateinit var complete: () -> Unit
    lateinit var coroutineScope: CoroutineScope

    fun build(): Request {
        return coroutineScope.launch(CoroutineExceptionHandler { _, exception ->
                `catch`(Error(exception))
            }) {
                // complete runs only if action returns normally; an exception here skips it and
                // goes to catch through the handler.
                withContext(Dispatchers.IO) { action() }
                complete()
            }.convertToRequest()
    }
}
