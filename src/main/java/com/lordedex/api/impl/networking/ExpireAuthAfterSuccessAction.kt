/*
 * Has the same effect as ExpireAuthAction: it calls
 * AuthenticationExpiredReceiver.onAuthTokenExpired.
 */
package com.lordedex.api.impl.networking

internal object ExpireAuthAfterSuccessAction : () -> Unit {
    override fun invoke() {
        AuthenticationExpiredReceiver.onAuthTokenExpired()
    }
}
