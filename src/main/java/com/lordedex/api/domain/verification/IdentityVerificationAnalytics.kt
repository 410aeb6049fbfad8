package com.lordedex.api.domain.verification

import com.lordedex.api.domain.verification.model.DocumentSpecification

/**
 * Reports the document specifications the backend sent and the ones the capture screen showed.
 */
interface IdentityVerificationAnalytics {
    fun sendDocumentSpecificationResponseEvent(eventId: String, subcategory: String, documentSpecification: DocumentSpecification)
    fun sendDocumentSpecificationUiEvent(eventId: String, subcategory: String, documentSpecification: DocumentSpecification)
}
