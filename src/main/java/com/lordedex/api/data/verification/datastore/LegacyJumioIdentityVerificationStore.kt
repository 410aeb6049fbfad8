/*
 * Picks the verification system from one Lordedex flag: JUMIO when the flag is enabled, otherwise
 * NONE.
 */
package com.lordedex.api.data.verification.datastore

import com.lordedex.api.domain.verification.model.IdentityVerificationSystem
import com.lordedex.api.interfaces.Lordedex

internal class LegacyJumioIdentityVerificationStore constructor(
    private val lordedex: Lordedex
) : IdentityVerificationStore {

    override fun getIdentityVerificationSystem(): IdentityVerificationSystem {
        // JUMIO is chosen only when the result equals true, and any other result leads to NONE.
        return if (lordedex.isJumioEnabled() == true) {
            IdentityVerificationSystem.JUMIO
        } else {
            IdentityVerificationSystem.NONE
        }
    }
}
