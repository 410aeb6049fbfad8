/*
 * Fetches one page of stations for a market from a microservice whose base URL comes from the API
 * gateway provider.
 */
@file:JvmName("PaginatedStationsObservableKt")

package com.lordedex.api.impl.observables.paginated.stations

import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.Station

/**
 * profileMode is sent by its value field, and executeCall hands back the page of stations directly
 * as its result.
 */
internal fun getStations(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    marketId: Long,
    profileMode: Customer.ProfileMode,
    pageNumber: Long,
    pageSize: Long
): Paginated<Station> =
    networkExecutorHelper.executeCall(
        retrofitCalls.getStations(microserviceBaseUrl, marketId, profileMode.value, pageNumber, pageSize)
    )
    
/**
 * As a top-level val, the URL is looked up once when this file's class is initialized and is then
 * reused for every request.
 */
private val microserviceBaseUrl: String =
    ApiGatewayUrlProvider.getInstance().provideUrl()
