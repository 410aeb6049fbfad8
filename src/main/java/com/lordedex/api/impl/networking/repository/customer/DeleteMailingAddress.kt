/*
 * Deletes a customer's mailing address by forwarding the customer id to the service through
 * networkOnly.
 */
package com.lordedex.api.impl.networking.repository.customer

internal suspend fun CustomerAuthenticationRepository.deleteMailingAddress(customerId: Long) =
        networkOnly { customerAuthenticationService.deleteMailingAddress(customerId = customerId) }
