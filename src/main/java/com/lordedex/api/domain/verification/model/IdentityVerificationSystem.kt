package com.lordedex.api.domain.verification.model

/**
 * The system a market uses to verify a customer's identity.
 */
enum class IdentityVerificationSystem {
    MANUAL_IDENTITY_VERIFICATION,
    JUMIO,
    NONE
}
