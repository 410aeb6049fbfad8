/*
 * Action whose invoke does nothing, for callers that need a non-null callback.
 */
package com.lordedex.api.impl.networking.repository

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // Do nothing
    }
}
