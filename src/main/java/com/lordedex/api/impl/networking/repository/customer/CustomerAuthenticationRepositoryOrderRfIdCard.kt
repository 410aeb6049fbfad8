/*
 * Extends the repository with a suspending call that passes both arguments straight to its
 * service.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.domain.userprofile.UpdateMailingAddressRequest
import com.lordedex.api.impl.responses.Customer

/**
 * Returns the service's Customer unchanged, with no mapping or caching here.
 */
suspend fun CustomerAuthenticationRepository.orderRfIdCard(
    customerId: Long,
    updateMailingAddressRequest: UpdateMailingAddressRequest
): Customer = customerAuthenticationService.orderRfIdCard(
    customerId = customerId,
    updateMailingAddressRequest = updateMailingAddressRequest
)
