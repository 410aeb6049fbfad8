/*
 * Declares the identity-verification operations: loading the verification system for a market, the
 * current customer's status and the ordered document specifications, then uploading document files
 * and completing the submission. Each call returns its result directly rather than through a
 * callback.
 */
package com.lordedex.api.domain.verification

import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.domain.verification.model.IdentityVerificationSystem
import com.lordedex.api.impl.responses.Market
import java.io.File

interface IdentityVerificationRepository {
  /**
   * The market defaults to null, so callers may omit it.
   */
  fun fetchIdentityVerificationSystem(market: Market? = null): IdentityVerificationSystem
  fun fetchCurrentCustomerVerificationStatus():
          IdentityVerificationStatus
  fun fetchOrderedDocumentSpecifications(): List<DocumentSpecification>
  fun uploadVerificationDocument(documentType: String, file: File)
  fun completeDocumentSubmission()
}
