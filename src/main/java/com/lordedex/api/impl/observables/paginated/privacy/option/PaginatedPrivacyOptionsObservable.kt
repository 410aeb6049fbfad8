/*
 * Specializes the generic paginated observable for privacy options: the loader lambda handed to
 * the base class fetches each requested page through getPrivacyOptions, capturing tenant, market
 * repository, location util and customer state flow, so login state and market are read again for
 * every page. Because locationUtil and customerStateFlow follow parameters with defaults and have
 * none of their own, callers that rely on those defaults must pass them by name, as the factory
 * does.
 */
package com.lordedex.api.impl.observables.paginated.privacy.option

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.PaginatedObservableImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactoryImpl
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.interfaces.Error
import kotlinx.coroutines.flow.StateFlow

/**
 * @see [PaginatedObservableImpl]
 */
internal class PaginatedPrivacyOptionsObservable(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    tenant: String,
    marketRepository: MarketRepository,
    `catch`: (Error) -> Unit,
    update: (List<PrivacyOption>) -> Unit,
    pageSize: Long = PAGE_SIZE,
    createAsyncRequestFactory: CreateAsyncRequestFactory = CreateAsyncRequestFactoryImpl(),
    locationUtil: LocationUtil,
    customerStateFlow: StateFlow<SdkCustomerState>
) : PaginatedObservableImpl<PrivacyOption>(
    pageSize,
    { pageNumber ->
        getPrivacyOptions(
            networkExecutorHelper,
            retrofitCalls,
            tenant,
            marketRepository,
            pageNumber,
            pageSize,
            locationUtil,
            customerStateFlow
        )
    },
    `catch`,
    update,
    createAsyncRequestFactory
) {
    // This default is used both as the base class page size and as the size sent with each privacy
    // option request, so the two always match.
    companion object {
        const val PAGE_SIZE = 100L
    }
}
