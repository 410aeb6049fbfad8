/*
 * Fetches the reservation steps for one customer id from the service via networkOnly.
 */
package com.lordedex.api.impl.networking.repository.customer

internal suspend fun CustomerAuthenticationRepository.getReservationSteps(customerId: Long) =
        networkOnly { customerAuthenticationService.getReservationSteps(customerId = customerId) }
