/*
 * Forwards a device verification request to the authentication service and returns the
 * Authentication it responds with.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.requests.MFADeviceVerifyRequest
import com.lordedex.api.impl.responses.Authentication

suspend fun CustomerAuthenticationRepository.verifyUserDeviceNetwork(
    deviceVerifyRequest: MFADeviceVerifyRequest
): Authentication {
    return customerAuthenticationService.verifyUserDevice(deviceVerifyRequest)
}
