/*
 * Fetches one page of markets for a role by building the Retrofit call against the API gateway
 * base URL and running it through the network executor helper; JvmName keeps the JVM class name of
 * these top-level functions fixed.
 */
@file:JvmName("PaginatedMarketsObservableKt")

package com.lordedex.api.impl.observables.paginated.markets

import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.Role

/**
 * The result is whatever executeCall returns for the call, cast to a page of markets; pageNumber
 * and pageSize reach the request unchanged.
 */
internal fun getMarkets(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    role: Role,
    pageNumber: Long,
    pageSize: Long
): Paginated<Market> {
    return networkExecutorHelper.executeCall(
        call = retrofitCalls.getMarkets(microserviceBaseUrl(), pageNumber, pageSize, role)
    ) as Paginated<Market>
}

/**
 * The URL is fetched from the provider singleton on every call rather than cached here.
 */
private fun microserviceBaseUrl(): String = ApiGatewayUrlProvider.getInstance().provideUrl()
