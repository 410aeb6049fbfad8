/*
 * Accepts an Error and ignores it. Nothing is logged or forwarded.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.interfaces.Error

internal object IdentityVerificationErrorIgnored : (Error) -> Unit {
    override fun invoke(p1: Error) {
        // no-op
    }
}
