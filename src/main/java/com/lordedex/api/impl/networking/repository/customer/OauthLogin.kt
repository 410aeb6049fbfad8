/*
 * Logs in through OAuth by passing the request positionally to the service's oauthLogin inside
 * networkOnly.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.requests.OauthAuthenticationRequest

internal suspend fun CustomerAuthenticationRepository.oauthLogin(
    oauthAuthenticationRequest: OauthAuthenticationRequest
) = networkOnly { customerAuthenticationService.oauthLogin(oauthAuthenticationRequest) }
