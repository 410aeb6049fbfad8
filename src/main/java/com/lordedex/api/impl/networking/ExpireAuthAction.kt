/*
 * When invoked, reports an expired auth token to AuthenticationExpiredReceiver.
 */
package com.lordedex.api.impl.networking

internal object ExpireAuthAction : () -> Unit {
    override fun invoke() {
        AuthenticationExpiredReceiver.onAuthTokenExpired()
    }
}
