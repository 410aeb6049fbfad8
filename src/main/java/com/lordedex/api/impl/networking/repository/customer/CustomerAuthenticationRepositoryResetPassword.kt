package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.requests.ResetPasswordRequest
import com.lordedex.api.impl.responses.ResetPasswordResponse

/**
 * Despite its name, this only delegates to the service's resetPassword and returns that response
 * unchanged.
 */
suspend fun CustomerAuthenticationRepository.resetPassword(resetPasswordRequest: ResetPasswordRequest): ResetPasswordResponse =
    customerAuthenticationService.resetPassword(
        resetPasswordRequest = resetPasswordRequest
    )
