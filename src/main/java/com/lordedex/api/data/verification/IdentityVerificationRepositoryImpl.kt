/*
 * Serves identity verification data by combining the logged-in customer from Lordedex, a store
 * that supplies a fallback verification system, and an API service whose calls are run through
 * NetworkExecutorHelper. Every method except fetchIdentityVerificationSystem needs a logged-in
 * customer and fails fast when there is none. Document specifications come back from a paginated
 * fetch and are sorted by ordering number. Uploads send each image as a multipart part. Completion
 * posts a request object built with true.
 */
package com.lordedex.api.data.verification

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.data.verification.datastore.IdentityVerificationStore
import com.lordedex.api.data.verification.mapper.mapDocumentSpecifications
import com.lordedex.api.data.verification.network.IdentityVerificationApiService
import com.lordedex.api.data.verification.network.json.DocumentSubmissionRequestJson
import com.lordedex.api.domain.verification.IdentityVerificationRepository
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.domain.verification.model.IdentityVerificationSystem
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.interfaces.Lordedex
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

internal class IdentityVerificationRepositoryImpl constructor(
    private val store: IdentityVerificationStore,
    private val service: IdentityVerificationApiService,
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val lordedex: Lordedex
) : IdentityVerificationRepository {

    companion object {
        /**
         * This form-data part name is used for every uploaded document image.
         */
        const val DOCUMENT_IMAGE_PART = "document_image"
    }

    override fun completeDocumentSubmission() {
        // The !! throws a NullPointerException when no customer is logged in or the customer has
        // no id, before any request is built.
        val customerId = lordedex.getLoggedInCustomer()?.id!!
        // A Void call has no body to check: executeCall would take its success for a failure.
        networkExecutorHelper.executePostCall(
            service.completeDocumentSubmission(customerId, DocumentSubmissionRequestJson(true))
        )
    }

    /**
     * Reads the status from the cached customer without a network call, and throws if there is no
     * customer or no status.
     */
    override fun fetchCurrentCustomerVerificationStatus() =
        lordedex.getLoggedInCustomer()?.identityVerificationStatus!!

    /**
     * The market's system wins unless it is null or NONE. For example, market NONE with store
     * JUMIO gives JUMIO, and a null market gives the store's value. The store is queried in every
     * case.
     */
    override fun fetchIdentityVerificationSystem(market: Market?): IdentityVerificationSystem {
        val identityVerificationSystem = store.getIdentityVerificationSystem()
        val marketIdentityVerificationSystem = market?.identityVerificationSystem
        return if (marketIdentityVerificationSystem != null &&
            marketIdentityVerificationSystem != IdentityVerificationSystem.NONE
        ) {
            marketIdentityVerificationSystem
        } else {
            identityVerificationSystem
        }
    }

    /**
     * The first page comes from the call with no URL, and any further page comes from the URL
     * passed to the getter. The mapper sorts by orderingNumber ascending. Because sortedBy is
     * stable, entries with equal numbers keep the order the server sent them in.
     */
    override fun fetchOrderedDocumentSpecifications(): List<DocumentSpecification> {
        return networkExecutorHelper.executePaginatedCall(
            call = service.fetchDocumentSpecifications(),
            paginatedCallGetter = { paginatedUrl ->
                service.fetchDocumentSpecifications(paginatedUrl)
            },
            mapper = { results ->
                (results.sortedBy { it.orderingNumber }).map { mapDocumentSpecifications(it) }
            }
        )
    }

    override fun uploadVerificationDocument(documentId: String, documentJpegFile: File) {
        val requestFile = documentJpegFile.asRequestBody("image/*".toMediaTypeOrNull())
        // The multipart part is named document_image, and the file's name is sent as its
        // filename.
        val documentFileBody = MultipartBody.Part
            .createFormData(DOCUMENT_IMAGE_PART, documentJpegFile.name, requestFile)
        val customerId = lordedex.getLoggedInCustomer()?.id!!
        networkExecutorHelper.executePostCall(
            service.uploadVerificationDocument(customerId, documentId, documentFileBody)
        )
    }
}
