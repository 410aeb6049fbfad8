/*
 * Forwards a profile update for one customer straight to the authentication service and returns
 * the Customer it gives back.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.domain.userprofile.UpdateUserProfileRequest
import com.lordedex.api.impl.responses.Customer

suspend fun CustomerAuthenticationRepository.updateCustomerNetwork(
    customerId: Long,
    customerProfileRequest: UpdateUserProfileRequest
): Customer {
    return customerAuthenticationService.updateCustomer(customerId, customerProfileRequest)
}
