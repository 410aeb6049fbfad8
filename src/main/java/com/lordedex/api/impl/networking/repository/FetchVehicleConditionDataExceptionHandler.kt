/*
 * Turns a coroutine failure into an Error and passes it to the caller's catch callback in a new
 * coroutine started in the repository's scope.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.interfaces.Error
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Reports the failure to the caller's error callback on the main thread.
internal class FetchVehicleConditionDataExceptionHandler(
    k: CoroutineExceptionHandler.Key,
    private val repository: VehicleRepository,
    private val `catch`: (Error) -> Unit,
) : AbstractCoroutineContextElement(k), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The callback only runs if repository.scope is still active; a coroutine launched in a
        // cancelled scope never runs its body.
        repository.scope.launch(Dispatchers.Main) {
            `catch`(Error(exception))
        }
    }
}
