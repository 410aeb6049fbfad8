package com.lordedex.api.impl.networking.repository.customer

/**
 * The plural name here maps to the service's singular getRegistrationStep.
 */
internal suspend fun CustomerAuthenticationRepository.getRegistrationSteps(customerId: Long) =
        networkOnly { customerAuthenticationService.getRegistrationStep(customerId = customerId) }
