/*
 * Creates rental activity observables that share one network helper and one set of Retrofit calls,
 * so callers pass only paging, filters and callbacks.
 */
package com.lordedex.api.impl.observables.paginated.rental

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.interfaces.Error

internal class PaginatedRentalObservableFactory(
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val retrofitCalls: RetrofitCalls
) {
    /**
     * Leaves out the async request factory, so each observable gets the constructor's default
     * CreateAsyncRequestFactoryImpl.
     */
    fun create(
        pageSize: Long,
        reportIsCancelled: Boolean,
        reportInProgress: Boolean,
        wantsPast: Boolean,
        catch: (Error) -> Unit,
        update: (List<TripActivity>) -> Unit
    ) = PaginatedRentalObservable(
        pageSize, reportIsCancelled, reportInProgress, wantsPast,
        networkExecutorHelper, retrofitCalls, catch, update
    )
}
