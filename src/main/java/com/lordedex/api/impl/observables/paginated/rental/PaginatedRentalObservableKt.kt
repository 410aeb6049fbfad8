/*
 * Loads one page of a customer's trip activities from the network, choosing between the past and
 * upcoming endpoints. callNetwork is the only entry point here. Both private helpers pass the
 * cancelled and in-progress flags through and run the Retrofit call via
 * NetworkExecutorHelper.executeCall.
 */
@file:JvmName("PaginatedRentalObservableKt")

package com.lordedex.api.impl.observables.paginated.rental

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.TripActivities
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.interfaces.models.ActivityResource

/**
 * Past trips are requested with the RENTAL activity type and the CUSTOMER role.
 */
private fun getPastTripActivities(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    pageNumber: Long,
    pageSize: Long,
    isCancelled: Boolean,
    inProgress: Boolean
): TripActivities =
    networkExecutorHelper.executeCall(
        retrofitCalls.getPastActivities(
            pageNumber, pageSize, isCancelled, inProgress, Role.CUSTOMER, ActivityResource.ActivityType.RENTAL
        )
    )

/**
 * Upcoming trips ask for SCHEDULED_RENTAL_REQUEST rather than RENTAL, so the two lists draw on
 * different activity types.
 */
private fun getUpcomingTripActivities(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    pageNumber: Long,
    pageSize: Long,
    isCancelled: Boolean,
    inProgress: Boolean
): TripActivities =
    networkExecutorHelper.executeCall(
        retrofitCalls.getUpcomingActivities(
            pageNumber, pageSize, isCancelled, inProgress, Role.CUSTOMER,
            ActivityResource.ActivityType.SCHEDULED_RENTAL_REQUEST
        )
    )

/**
 * For example, wantsPast true with page 2 and pageSize 20 calls getPastActivities(2, 20, flags,
 * CUSTOMER, RENTAL). With wantsPast false, the same numbers go to getUpcomingActivities instead.
 */
internal fun callNetwork(
    networkExecutorHelper: NetworkExecutorHelper,
    retrofitCalls: RetrofitCalls,
    page: Long,
    pageSize: Long,
    reportIsCancelled: Boolean,
    reportInProgress: Boolean,
    wantsPast: Boolean
): Paginated<TripActivity> =
    if (wantsPast)
        getPastTripActivities(
            networkExecutorHelper, retrofitCalls, page, pageSize,
            reportIsCancelled, reportInProgress
        )
    else
        getUpcomingTripActivities(
            networkExecutorHelper, retrofitCalls, page, pageSize,
            reportIsCancelled, reportInProgress
        )
