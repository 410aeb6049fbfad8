/*
 * Forwards the customer id to the service and discards any result.
 */
package com.lordedex.api.impl.networking.repository.customer

suspend fun CustomerAuthenticationRepository.resendPin(customerId: String) {
    customerAuthenticationService.resendPin(customerId = customerId)
}
