/*
 * Forwards the given token to the service and returns its Authentication unchanged.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.responses.Authentication

suspend fun CustomerAuthenticationRepository.reAuth(authenticationToken: String): Authentication =
    customerAuthenticationService.reAuth(authenticationToken = authenticationToken)
