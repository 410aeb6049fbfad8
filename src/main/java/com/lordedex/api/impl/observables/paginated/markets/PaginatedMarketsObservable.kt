/*
 * Specializes the generic paginated observable for markets: the base class gets the page size and
 * a loader lambda that fetches each requested page number for the given role through getMarkets,
 * while errors and loaded market lists go straight to the catch and update callbacks. The async
 * request factory defaults to a new CreateAsyncRequestFactoryImpl but can be supplied by the
 * caller.
 */
package com.lordedex.api.impl.observables.paginated.markets

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.PaginatedObservableImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactoryImpl
import com.lordedex.api.interfaces.Error

/**
 * @see [PaginatedObservableImpl]
 */
internal class PaginatedMarketsObservable(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    role: Role,
    `catch`: (Error) -> Unit,
    update: (List<Market>) -> Unit,
    pageSize: Long = PAGE_SIZE,
    createAsyncRequestFactory: CreateAsyncRequestFactory = CreateAsyncRequestFactoryImpl()
) : PaginatedObservableImpl<Market>(
    pageSize,
    { pageNumber -> getMarkets(networkExecutorHelper, retrofitCalls, role, pageNumber, pageSize) },
    `catch`,
    update,
    createAsyncRequestFactory
) {
    // The same pageSize value goes to both the base class and every getMarkets request, so with
    // this default each page request asks for 100 markets.
    companion object {
        const val PAGE_SIZE = 100L
    }
}
