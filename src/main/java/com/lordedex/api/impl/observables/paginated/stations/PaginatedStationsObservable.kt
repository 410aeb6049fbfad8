/*
 * Pages through the stations of one market for a given profile mode, feeding each page into the
 * shared paging base through getStations.
 */
package com.lordedex.api.impl.observables.paginated.stations

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.PaginatedObservableImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.interfaces.Error

internal class PaginatedStationsObservable internal constructor(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    val marketId: Long,
    val profileMode: Customer.ProfileMode,
    val catch: (Error) -> Unit,
    val update: (List<Station>) -> Unit
) :
    PaginatedObservableImpl<Station>(
        PAGE_SIZE,
        { page -> getStations(networkExecutorHelper, retrofitCalls, marketId, profileMode, page, PAGE_SIZE) },
        catch,
        update
    ) {

    companion object {
        /**
         * Used as both the base's page size and the request size, so every station request asks
         * for 100 items.
         */
        const val PAGE_SIZE = 100L
    }
}
