package com.lordedex.api.interfaces.events

/**
 * Told when the backend has rejected the customer's authorization token.
 */
interface OnAuthExpiredObserved {
    fun onAuthTokenExpired()
}
