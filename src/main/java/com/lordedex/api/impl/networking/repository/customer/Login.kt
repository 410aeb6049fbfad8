package com.lordedex.api.impl.networking.repository.customer

/**
 * The arguments are positional, so their order must match the service login's parameters.
 */
internal suspend fun CustomerAuthenticationRepository.login(userEmail: String, password: String, deviceId: String) =
        networkOnly { customerAuthenticationService.login(userEmail, password, deviceId) }
