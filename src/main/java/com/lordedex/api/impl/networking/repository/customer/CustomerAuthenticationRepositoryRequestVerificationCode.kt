/*
 * Adds a suspending call that forwards the customer id and request to the service.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.requests.VerificationCodeRequest

/**
 * Returns Unit, so whatever the service call returns is discarded.
 */
suspend fun CustomerAuthenticationRepository.requestVerificationCode(customerId: String, verificationCodeRequest: VerificationCodeRequest) {
        customerAuthenticationService.requestVerificationCode(customerId = customerId, verificationCodeRequest = verificationCodeRequest)
}
