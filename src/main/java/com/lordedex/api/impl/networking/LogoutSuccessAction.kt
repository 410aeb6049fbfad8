/*
 * After a successful logout, posts ExpireAuthAfterSuccessAction to the UI thread.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.impl.utils.runOnUiThread

internal object LogoutSuccessAction : () -> Unit {
    override fun invoke() {
        runOnUiThread(ExpireAuthAfterSuccessAction)
    }
}
