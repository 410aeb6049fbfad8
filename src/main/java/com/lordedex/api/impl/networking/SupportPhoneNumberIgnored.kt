/*
 * Takes a Unit result and does nothing with it.
 */
package com.lordedex.api.impl.networking

internal object SupportPhoneNumberIgnored : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        // no-op
    }
}
