/*
 * Loads one page of privacy options for a tenant, deriving the market id and optional customer
 * UUID from the current login state before sending the request through the network executor
 * helper.
 */
@file:JvmName("PaginatedPrivacyOptionsObservableKt")

package com.lordedex.api.impl.observables.paginated.privacy.option

import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.impl.utils.states.loggedInCustomer
import kotlinx.coroutines.flow.StateFlow

/**
 * All request parameters except pageNumber and pageSize are derived here on each call, so a later
 * page can use a different market or customer than an earlier one.
 */
internal fun getPrivacyOptions(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    tenant: String,
    marketRepository: MarketRepository,
    pageNumber: Long,
    pageSize: Long,
    locationUtil: LocationUtil,
    customerStateFlow: StateFlow<SdkCustomerState>
): Paginated<PrivacyOption> {
    // Login state is taken from the flow's current value at call time, not collected over time.
    val isLoggedIn = customerStateFlow.value is SdkCustomerState.LoggedInCustomerState
    // The repository picks the market id for consents and privacy documents using the login flag
    // and the location util.
    val marketId = marketRepository.getMarketIdForConsentsAndPrivacyDocument(isLoggedIn, locationUtil)
    val customer = customerStateFlow.value.loggedInCustomer()
    // customerUuid is null when there is no logged-in customer or its UUID is null, and that null
    // is passed to the request as is.
    val customerUuid = customer?.UUID?.toString()

    // Unchecked cast, as with the markets request.
    return networkExecutorHelper.executeCall(
        call = retrofitCalls.getPrivacyOptions(
            microserviceBaseUrl(),
            pageNumber,
            pageSize,
            customerUuid,
            tenant,
            marketId
        )
    ) as Paginated<PrivacyOption>
}

/**
 * A private top-level function is visible only in its own file, so this and the markets file can
 * each declare microserviceBaseUrl without clashing.
 */
private fun microserviceBaseUrl(): String = ApiGatewayUrlProvider.getInstance().provideUrl()
