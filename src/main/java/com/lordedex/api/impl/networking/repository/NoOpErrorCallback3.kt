/*
 * Error callback that ignores every Error passed to it.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.interfaces.Error

internal object NoOpErrorCallback3 : (Error) -> Unit {
    override fun invoke(p1: Error) {
        // Do nothing
    }
}
