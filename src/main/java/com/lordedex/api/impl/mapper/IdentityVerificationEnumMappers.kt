/*
 * Turns identity-verification strings into enum values through fixed lookup tables. Unknown or
 * null input falls back to a default instead of throwing.
 */
package com.lordedex.api.impl.mapper

import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.domain.verification.model.IdentityVerificationSystem

private val identityVerificationSystemMap: Map<String, IdentityVerificationSystem> = mapOf(
    "manual_identity_verification" to IdentityVerificationSystem.MANUAL_IDENTITY_VERIFICATION,
    "jumio" to IdentityVerificationSystem.JUMIO
)

private val identityVerificationStatusMap: Map<String, IdentityVerificationStatus> = mapOf(
    "unsubmitted" to IdentityVerificationStatus.UNSUBMITTED,
    "processing" to IdentityVerificationStatus.PROCESSING,
    "accepted" to IdentityVerificationStatus.ACCEPTED,
    "declined" to IdentityVerificationStatus.DECLINED
)

fun mapToIdentityVerificationStatus(statusString: String?): IdentityVerificationStatus {
    // Lookup is exact and case-sensitive: null, "Accepted" or "expired" all yield UNSUBMITTED.
    return identityVerificationStatusMap[statusString] ?: IdentityVerificationStatus.UNSUBMITTED
}

fun mapToIdentityVerificationSystem(systemString: String?): IdentityVerificationSystem {
    // NONE has no string key, so it is only reached through this fallback.
    return identityVerificationSystemMap[systemString] ?: IdentityVerificationSystem.NONE
}
