/*
 * Adapts a no-argument completion to a Request callback. The Request passed in is ignored.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.interfaces.Request

internal class CompleteIdentityVerificationCallback(val complete: () -> Unit) : (Request) -> Unit {
    override fun invoke(p1: Request) {
        complete.invoke()
    }

}
