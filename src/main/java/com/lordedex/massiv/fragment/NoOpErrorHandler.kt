/*
 * An error callback that ignores every Error it receives.
 */
package com.lordedex.massiv.fragment

import com.lordedex.api.interfaces.Error

internal object NoOpErrorHandler : (Error) -> Unit {
    override fun invoke(error: Error) {
        // no-op
    }
}
