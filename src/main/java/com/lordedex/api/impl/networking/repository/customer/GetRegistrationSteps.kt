package com.lordedex.api.impl.networking.repository.customer

/**
 * Forwards to the service's getRegistrationSteps for this customer.
 */
internal suspend fun CustomerAuthenticationRepository.getRegistrationSteps(customerId: Long) =
        networkOnly { customerAuthenticationService.getRegistrationSteps(customerId = customerId) }
