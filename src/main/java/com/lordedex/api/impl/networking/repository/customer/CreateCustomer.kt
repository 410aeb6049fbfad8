/*
 * Adds a suspending createCustomer to CustomerAuthenticationRepository that passes the
 * registration request unchanged to the service inside networkOnly.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest

internal suspend fun CustomerAuthenticationRepository.createCustomer(
    registrationUserInfoStepRequest: RegistrationUserInfoStepRequest
) = networkOnly {
    customerAuthenticationService.createCustomer(registrationUserInfoStepRequest = registrationUserInfoStepRequest)
}
