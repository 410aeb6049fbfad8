/*
 * Sends a mailing address update for the given customer to the authentication service and returns
 * its Customer.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.domain.userprofile.UpdateMailingAddressRequest
import com.lordedex.api.impl.responses.Customer

suspend fun CustomerAuthenticationRepository.updateMailingAddressNetwork(
    customerId: Long,
    updateMailingAddressRequest: UpdateMailingAddressRequest
): Customer {
    // Nothing is caught here, so any exception from the service call reaches the caller unchanged.
    return customerAuthenticationService.updateMailingAddress(
        customerId,
        updateMailingAddressRequest
    )
}
