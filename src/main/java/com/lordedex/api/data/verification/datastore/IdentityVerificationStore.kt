package com.lordedex.api.data.verification.datastore

import com.lordedex.api.domain.verification.model.IdentityVerificationSystem

/**
 * Tells which identity-verification system applies to the customer.
 */
internal interface IdentityVerificationStore {
    fun getIdentityVerificationSystem(): IdentityVerificationSystem
}
