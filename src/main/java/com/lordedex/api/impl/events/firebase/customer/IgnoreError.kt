package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.interfaces.Error

/**
 * Ignore an error callback from the error channel of a Firebase Observer.
 */
internal object IgnoreError: (Error) -> Unit {
    /**
     * Simply do nothing.
     */
    override fun invoke(p1: Error) {
        // Do nothing
    }
}
