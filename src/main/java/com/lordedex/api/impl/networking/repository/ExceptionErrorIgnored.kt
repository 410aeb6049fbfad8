/*
 * Error callback that discards every error it receives.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.interfaces.Error

object ExceptionErrorIgnored : (Error) -> Unit {
    override fun invoke(it: Error) {}
}
