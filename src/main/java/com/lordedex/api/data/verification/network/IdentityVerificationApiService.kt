/*
 * Declares the document-verification calls as Retrofit Call objects, which send nothing until the
 * caller executes or enqueues them. The paths have no leading slash, so they resolve under the
 * base URL's own path.
 */
package com.lordedex.api.data.verification.network

import com.lordedex.api.data.verification.network.json.DocumentSpecificationJson
import com.lordedex.api.data.verification.network.json.DocumentSubmissionRequestJson
import com.lordedex.api.impl.responses.Paginated
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * The backend calls of identity verification by document photos.
 */
interface IdentityVerificationApiService {

    /**
     * Returns the first page, and the overload below follows the next-page link.
     */
    @GET("api/v3/identity_verification/document_specifications/")
    fun fetchDocumentSpecifications(): Call<Paginated<DocumentSpecificationJson>>

    /** A further page, by the link of the previous one. */
    @GET
    fun fetchDocumentSpecifications(@Url url: String): Call<Paginated<DocumentSpecificationJson>>

    @Multipart
    @POST("api/v3/customers/{customer_id}/identity_verification/documents/{document_id}/")
    fun uploadVerificationDocument(
        @Path("customer_id") customerId: Long,
        @Path("document_id") documentId: String,
        @Part document: MultipartBody.Part
    ): Call<Void>

    /**
     * Posts the flag as JSON, for example {"submission_complete": true}.
     */
    @POST("api/v3/customers/{customer_id}/identity_verification/complete/")
    fun completeDocumentSubmission(
        @Path("customer_id") customerId: Long,
        @Body request: DocumentSubmissionRequestJson
    ): Call<Void>
}
