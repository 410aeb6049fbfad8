/*
 * Provides trip activity operations: paged lists of past and upcoming trips, the detail of one
 * trip, and sending a receipt. The two list methods build a paginated observable from the factory,
 * differing only in the boolean they pass, then request the first page before returning the
 * observable. The detail and receipt methods wrap a network call in an async Request, reporting
 * failure to catch and success to complete.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.observables.paginated.rental.PaginatedRentalObservableFactory
import com.lordedex.api.impl.responses.RentalDetail
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.PaginatedObservable
import com.lordedex.api.interfaces.Request

internal class TripActivityRepository(
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    private val paginatedRentalObservableFactory: PaginatedRentalObservableFactory,
    private val retrofitCalls: RetrofitCalls,
    analyticsHandler: AnalyticsHandler
) {
    /**
     * One helper built from the analytics handler is shared by the detail and receipt calls.
     */
    private val networkExecutorHelper = NetworkExecutorHelper(analyticsHandler)

    fun getPastTripActivities(
        `catch`: (Error) -> Unit,
        cursor: Long,
        ascending: Boolean,
        refresh: Boolean,
        update: (List<TripActivity>) -> Unit
    ): PaginatedObservable<TripActivity> {
        // Passing true here is the only difference from getUpcomingTripActivities, which passes
        // false.
        val paginatedRentalObservable = paginatedRentalObservableFactory.create(
            cursor,
            ascending,
            refresh,
            true,
            `catch`,
            update
        )
        // The first page is requested before returning, so results reach update and errors reach
        // catch without the caller starting it.
        paginatedRentalObservable.next()
        return paginatedRentalObservable
    }

    fun getUpcomingTripActivities(
        `catch`: (Error) -> Unit,
        cursor: Long,
        ascending: Boolean,
        refresh: Boolean,
        update: (List<TripActivity>) -> Unit
    ): PaginatedObservable<TripActivity> {
        val paginatedRentalObservable = paginatedRentalObservableFactory.create(
            cursor,
            ascending,
            refresh,
            false,
            `catch`,
            update
        )
        paginatedRentalObservable.next()
        return paginatedRentalObservable
    }

    fun getTripActivityDetail(
        resource: TripActivity,
        `catch`: (Error) -> Unit,
        complete: (RentalDetail) -> Unit
    ): Request =
        createAsyncRequestFactory.createAsyncRequest(
            `catch`,
            { complete(it) }
        ) {
            // The rental is fetched in the CUSTOMER role, and the parsed RentalDetail is handed to
            // complete.
            networkExecutorHelper.executeCall(
                retrofitCalls.getRental(resource.id, Role.CUSTOMER)
            )
        }

    fun sendReceipt(rental: RentalDetail, `catch`: (Error) -> Unit, complete: () -> Unit): Request =
        createAsyncRequestFactory.createAsyncRequest(
            `catch`,
            { complete() }
        ) {
            // This goes through executePostCall, with the gateway base URL looked up at call time.
            networkExecutorHelper.executePostCall(
                retrofitCalls.sendReceipt(microserviceBaseUrl(), rental.id)
            )
        }

    /**
     * The URL is read from the singleton provider on every call and is not stored.
     */
    private fun microserviceBaseUrl() = ApiGatewayUrlProvider.getInstance().provideUrl()
}
