/*
 * Calls the no-argument complete each time it receives its Unit result.
 */
package com.lordedex.api.impl.networking

internal class UploadIdentityCallback(val complete: () -> Unit) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        complete.invoke()
    }
}
