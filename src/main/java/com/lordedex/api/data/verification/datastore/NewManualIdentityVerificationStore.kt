/*
 * Derives the verification system from two Lordedex settings, with the required flag gating the
 * configured system.
 */
package com.lordedex.api.data.verification.datastore

import com.lordedex.api.domain.verification.model.IdentityVerificationSystem
import com.lordedex.api.interfaces.Lordedex

internal class NewManualIdentityVerificationStore constructor(
    private val lordedex: Lordedex
) : IdentityVerificationStore {

    override fun getIdentityVerificationSystem(): IdentityVerificationSystem {
        val isVerificationRequired = lordedex.settings.isIdentityVerificationRequired
        val verificationSystem = lordedex.settings.identityVerificationSystem

        // If verification is not required, the result is NONE even when a system is configured, so
        // required false with JUMIO gives NONE. If it is required, the configured value is
        // returned unchanged, and it may itself be NONE.
        return if (!isVerificationRequired) {
            IdentityVerificationSystem.NONE
        } else {
            verificationSystem
        }
    }
}
