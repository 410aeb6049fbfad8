/*
 * Swallows each Error it receives: nothing is logged, rethrown or forwarded.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.interfaces.Error

internal object AddPaymentCardIgnoreError : (Error) -> Unit {
    override fun invoke(p1: Error) {
        // no-op
    }
}
