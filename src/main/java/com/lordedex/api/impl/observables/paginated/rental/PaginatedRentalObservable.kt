/*
 * Builds a paginated stream of a customer's rental trip activities. It gives the shared paging
 * base a page loader that passes each page number, together with the fixed size and filters, to
 * callNetwork. Errors go to catch, and each loaded list of activities goes to update.
 */
package com.lordedex.api.impl.observables.paginated.rental

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.PaginatedObservableImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactoryImpl
import com.lordedex.api.interfaces.Error

/**
 * The same pageSize goes to the base and to every request, so the base's idea of a page matches
 * what the server returns.
 */
internal class PaginatedRentalObservable internal constructor(
    pageSize: Long,
    reportIsCancelled: Boolean,
    reportInProgress: Boolean,
    wantsPast: Boolean,
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    catch: (Error) -> Unit,
    update: (List<TripActivity>) -> Unit,
    createAsyncRequestFactory: CreateAsyncRequestFactory = CreateAsyncRequestFactoryImpl()
) :
    PaginatedObservableImpl<TripActivity>(
        pageSize,
        { page ->
            callNetwork(
                networkExecutorHelper, retrofitCalls, page, pageSize,
                reportIsCancelled, reportInProgress, wantsPast
            )
        },
        catch,
        update,
        createAsyncRequestFactory
    )
