/*
 * A callback that ignores its Unit argument and only invokes complete.
 */
package com.lordedex.api.impl.networking.repository

internal class UpdateDoorStatusCallback(
    private val complete: () -> Unit
) : (Unit) -> Unit {

    override operator fun invoke(it: Unit) {
        complete()
    }
}
