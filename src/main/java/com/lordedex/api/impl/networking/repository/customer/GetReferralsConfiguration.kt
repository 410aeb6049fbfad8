/*
 * Fetches the referrals configuration from the service, with no arguments, via networkOnly.
 */
package com.lordedex.api.impl.networking.repository.customer

internal suspend fun CustomerAuthenticationRepository.getReferralsConfiguration() =
    networkOnly { customerAuthenticationService.getReferralsConfiguration() }
