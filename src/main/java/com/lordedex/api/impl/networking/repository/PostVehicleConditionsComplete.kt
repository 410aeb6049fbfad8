/*
 * Wraps a plain callback as a coroutine block that only invokes it.
 */
package com.lordedex.api.impl.networking.repository

import kotlinx.coroutines.CoroutineScope

internal fun postVehicleConditionsComplete(complete: () -> Unit): suspend CoroutineScope.() -> Unit = {
    complete()
}
