/*
 * Submits a phone verification code for a customer under the CUSTOMER role and returns nothing on
 * success.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.requests.VerifyPhoneNumberRequest
import com.lordedex.api.impl.responses.Role
import timber.log.Timber

suspend fun CustomerAuthenticationRepository.verifyNetwork(
    customerId: String,
    accountVerificationCode: String
) {
    try {
        // Only KotlinNullPointerException is caught and logged, so it does not fail the call;
        // other exceptions still reach the caller.
        customerAuthenticationService.verifyPhoneNumber(
            customerId,
            role = Role.CUSTOMER,
            verifyPhoneNumberRequest = VerifyPhoneNumberRequest(accountVerificationCode)
        )
    } catch (ex: KotlinNullPointerException) {
        // server returns 204 with an empty body
        Timber.d("204 with empty body")
    }
}
