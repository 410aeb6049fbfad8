/*
 * Turns a DocumentSpecification into an AnalyticsData record and reports it either as a response
 * status or as a UI event. Both public methods build their payload with the same private mapping,
 * so the two event kinds always carry the same three keys and differ only in where they are sent.
 */
package com.lordedex.api.data.verification

import com.lordedex.api.analytics.Analytics
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.domain.verification.IdentityVerificationAnalytics
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.domain.verification.model.PhotoType
import com.lordedex.api.interfaces.Lordedex

internal class IdentityVerificationAnalyticsImpl : IdentityVerificationAnalytics {

    /**
     * Response events go through the shared Analytics instance, while UI events go through
     * Lordedex.sendAnalytics.
     */
    override fun sendDocumentSpecificationResponseEvent(eventId: String, subcategory: String, documentSpecification: DocumentSpecification) {
        Analytics.getInstance().logResponseStatus(eventId, subcategory, mapToAnalyticsData(documentSpecification))
    }

    override fun sendDocumentSpecificationUiEvent(eventId: String, subcategory: String, documentSpecification: DocumentSpecification) {
        Lordedex.sendAnalytics(eventId, subcategory, mapToAnalyticsData(documentSpecification), null)
    }

    /**
     * Builds the payload with the keys type, display_name and required_document, filled from the
     * specification's photo type, display name and required flag.
     */
    private fun mapToAnalyticsData(specification: DocumentSpecification) =
        AnalyticsData().apply {
            with(specification) {
                addEntry("type", mapToPhotoTypeString(photoType))
                addEntry("display_name", displayName)
                addEntry("required_document", required)
            }
        }

    /**
     * The when has no else branch, so adding a PhotoType value stops compilation until a matching
     * lowercase string is added here.
     */
    private fun mapToPhotoTypeString(photoType: PhotoType): String =
        when (photoType) {
            PhotoType.FRONT -> "front"
            PhotoType.BACK -> "back"
            PhotoType.SELFIE -> "selfie"
        }
}
