/*
 * Links a business profile by wrapping the activation code in a LinkBusinessProfileRequest and
 * sending it with the customer id.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.requests.LinkBusinessProfileRequest

// The service response is discarded; the request only yields Unit.
internal suspend fun CustomerAuthenticationRepository.linkBusinessProfile(customerId: Long, activationCode: String) =
        networkOnly {
            customerAuthenticationService.linkBusinessProfile(
                customerId = customerId,
                linkBusinessProfileRequest = LinkBusinessProfileRequest(activationCode)
            )
            // As the lambda's last expression, this makes Unit the block's result type.
            Unit
        }
