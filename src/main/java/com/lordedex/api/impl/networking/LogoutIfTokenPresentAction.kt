/*
 * Logs out only when a stored authorization token exists. Both logout outcomes end in an
 * auth-expired notice on the UI thread.
 */
package com.lordedex.api.impl.networking

internal class LogoutIfTokenPresentAction(val impl: LordedexImpl) : () -> Unit {
    override fun invoke() {
        val tokenLength =
            impl.authenticationUtils.getAuthorizationToken(impl.applicationContext)

        // With a null or empty token, nothing is cleared and logout is never called.
        if (!tokenLength.isNullOrEmpty()) {
            // The stored token is cleared before logout is requested.
            impl.authenticationUtils.clearAuthorizationToken(impl.applicationContext)
            impl.logout(
                impl.applicationContext,
                LogoutErrorCallback,
                LogoutSuccessAction
            )
        }
    }
}
