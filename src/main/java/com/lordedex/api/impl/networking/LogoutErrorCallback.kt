/*
 * Discards the logout error and posts ExpireAuthAction to the UI thread through runOnUiThread.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.impl.utils.runOnUiThread
import com.lordedex.api.interfaces.Error

internal object LogoutErrorCallback : (Error) -> Unit {
    override fun invoke(p1: Error) {
        runOnUiThread(ExpireAuthAction)
    }
}
