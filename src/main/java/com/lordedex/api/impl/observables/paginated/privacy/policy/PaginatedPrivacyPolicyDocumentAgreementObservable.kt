/*
 * Loads pages of privacy policy document agreements for one tenant and uuid. The base class
 * receives a lambda that maps a page number to a call to getPrivacyDocuments, which builds the
 * Retrofit request with the gateway URL and runs it through NetworkExecutorHelper. The catch and
 * update callbacks are passed to the base class unchanged.
 */
package com.lordedex.api.impl.observables.paginated.privacy.policy

import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.PaginatedObservableImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactoryImpl
import com.lordedex.api.interfaces.Error

/**
 * The same pageSize goes to the base class and is captured by the page lambda, so the base class
 * and each request use the same value.
 */
internal class PaginatedPrivacyPolicyDocumentAgreementObservable internal constructor(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    tenant: String,
    uuid: String,
    `catch`: (Error) -> Unit,
    update: (List<PrivacyPolicyDocument>) -> Unit,
    pageSize: Long = PAGE_SIZE,
    createAsyncRequestFactory: CreateAsyncRequestFactory = CreateAsyncRequestFactoryImpl()
) : PaginatedObservableImpl<PrivacyPolicyDocument>(
    pageSize,
    { pageNumber -> getPrivacyDocuments(networkExecutorHelper, retrofitCalls, tenant, uuid, pageNumber, pageSize) },
    `catch`,
    update,
    createAsyncRequestFactory
) {
    companion object {
        /**
         * Default page size when none is passed, which gives 100 documents per request.
         */
        val PAGE_SIZE = 100L
    }
}

/**
 * Arguments go to the Retrofit call by position, so their order must match the RetrofitCalls
 * method: page number before page size, and tenant before uuid.
 */
private fun getPrivacyDocuments(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    tenant: String,
    uuid: String,
    pageNumber: Long,
    pageSize: Long
): Paginated<PrivacyPolicyDocument> = networkExecutorHelper.executeCall(
    retrofitCalls.getPrivacyPolicyDocumentAgreement(
        microserviceBaseUrl(), pageNumber, pageSize, tenant, uuid
    )
)

/**
 * Called once per page request, so each page uses the URL the provider returns at that moment.
 */
private fun microserviceBaseUrl() = ApiGatewayUrlProvider.getInstance().provideUrl()
