/*
 * Requests the registration-allowed message for a coordinate pair, forwarding latitude and
 * longitude by name inside networkOnly.
 */
package com.lordedex.api.impl.networking.repository.customer

internal suspend fun CustomerAuthenticationRepository.getRegistrationAllowedMessage(latitude: Double, longitude: Double) =
        networkOnly {
            customerAuthenticationService.getRegistrationAllowedMessage(latitude = latitude, longitude = longitude)
        }
