/*
 * Creates station observables bound to one network helper and one set of Retrofit calls, so
 * callers supply only the market, profile mode and callbacks.
 */
package com.lordedex.api.impl.observables.paginated.stations

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.interfaces.Error

internal class PaginatedStationsObservableFactory(
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val retrofitCalls: RetrofitCalls
) {
    /**
     * The stored dependencies go first in the observable's constructor, ahead of the caller's
     * arguments.
     */
    fun create(
        marketId: Long,
        profileMode: Customer.ProfileMode,
        catch: (Error) -> Unit,
        update: (List<Station>) -> Unit
    ) = PaginatedStationsObservable(
        networkExecutorHelper, retrofitCalls, marketId, profileMode, catch, update
    )
}
