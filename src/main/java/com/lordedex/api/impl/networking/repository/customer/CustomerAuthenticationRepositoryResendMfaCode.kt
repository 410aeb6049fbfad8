/*
 * Forwards the nonce map to the service and discards any result.
 */
package com.lordedex.api.impl.networking.repository.customer

import java.util.HashMap

suspend fun CustomerAuthenticationRepository.resendMfaCode(nonce: HashMap<String, String>) {
    customerAuthenticationService.resendMfaCode(nonce = nonce)
}
