package com.lordedex.api.domain.verification.model

/**
 * Where the customer's identity verification stands.
 */
enum class IdentityVerificationStatus {
    UNSUBMITTED,
    PROCESSING,
    ACCEPTED,
    DECLINED
}
