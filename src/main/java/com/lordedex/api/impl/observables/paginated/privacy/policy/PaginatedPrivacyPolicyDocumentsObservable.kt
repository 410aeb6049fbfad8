/*
 * Pages through a tenant's privacy policy documents for the market chosen by the market
 * repository. The base class receives a page lambda that calls getPrivacyDocuments. That function
 * reads the current customer state and asks for a market id. It then runs the Retrofit request
 * through NetworkExecutorHelper and returns the Paginated result.
 */
package com.lordedex.api.impl.observables.paginated.privacy.policy

import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.PaginatedObservableImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactoryImpl
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.interfaces.Error
import kotlinx.coroutines.flow.StateFlow

/**
 * locationUtil and customerStateFlow come after parameters that have defaults, so callers must
 * pass them by name to keep those defaults, as the factory does.
 */
internal class PaginatedPrivacyPolicyDocumentsObservable internal constructor(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    tenant: String,
    marketRepository: MarketRepository,
    `catch`: (Error) -> Unit,
    update: (List<PrivacyPolicyDocument>) -> Unit,
    pageSize: Long = PAGE_SIZE,
    createAsyncRequestFactory: CreateAsyncRequestFactory = CreateAsyncRequestFactoryImpl(),
    locationUtil: LocationUtil,
    customerStateFlow: StateFlow<SdkCustomerState>,
) : PaginatedObservableImpl<PrivacyPolicyDocument>(
    pageSize,
    { pageNumber ->
        getPrivacyDocuments(
            networkExecutorHelper,
            retrofitCalls,
            tenant,
            marketRepository,
            pageNumber,
            pageSize,
            locationUtil,
            customerStateFlow,
        )
    },
    `catch`,
    update,
    createAsyncRequestFactory
) {
    companion object {
        /**
         * Default of 100 documents per page.
         */
        val PAGE_SIZE = 100L
    }
}

private fun getPrivacyDocuments(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    tenant: String,
    marketRepository: MarketRepository,
    pageNumber: Long,
    pageSize: Long,
    locationUtil: LocationUtil,
    customerStateFlow: StateFlow<SdkCustomerState>,
): Paginated<PrivacyPolicyDocument> {
    // The market id is worked out again for every page from the StateFlow's current value. If the
    // customer logs in or out between pages, later pages can use a different market than earlier
    // ones. isCustomerLoggedIn is true only for LoggedInCustomerState, and any other state counts
    // as logged out.
    val marketId = marketRepository.getMarketIdForConsentsAndPrivacyDocument(
        isCustomerLoggedIn = customerStateFlow.value is SdkCustomerState.LoggedInCustomerState,
        locationUtil = locationUtil,
    )

    // Named arguments bind each value to its parameter, so the two id strings and the two paging
    // numbers cannot be swapped by position.
    return networkExecutorHelper.executeCall(
        retrofitCalls.getPrivacyPolicyDocuments(
            baseUrl = microserviceBaseUrl(),
            pageNumber = pageNumber,
            pageSize = pageSize,
            tenantId = tenant,
            marketId = marketId,
        )
    )
}

/**
 * Reads the gateway URL again for each page request.
 */
private fun microserviceBaseUrl() = ApiGatewayUrlProvider.getInstance().provideUrl()
