/*
 * Fetches service regions, either for vehicle selection from a set of services or for a single
 * rental, and keeps the last result of each kind for fifteen minutes. The async methods first
 * check their cache. On a miss they collect every page through a paginated observable that is
 * handed this repository, then store that result as the new cache entry. The internal paged
 * methods each issue a single page request. Both caches start as immediately expired placeholders,
 * and initServiceRegionLists puts them back into that state.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.PaginatedRentalServiceRegionsObservable
import com.lordedex.api.impl.PaginatedServiceRegionsObservable
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.impl.utils.Expiration
import com.lordedex.api.impl.utils.TimeUntilExpiration
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactoryImpl
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request

internal class ServiceRegionRepository(
        private val lordedexImpl: LordedexImpl,
        private val analyticsHandler: AnalyticsHandler,
        private val createAsyncRequestFactory: CreateAsyncRequestFactory = CreateAsyncRequestFactoryImpl(),
        private val networkExecutor: NetworkExecutorHelper = NetworkExecutorHelper(analyticsHandler)
) {

    private val retrofitCalls: RetrofitCalls = lordedexImpl.retrofitCalls

    data class RentalServiceRegions(val rentalId: Long,
                                    val serviceRegions: List<ServiceRegion>)

    /**
     * An empty list counts as a miss even when it has not expired, so an empty result is fetched
     * again on every call.
     */
    private var vehicleSelectionServiceRegions: Expiration<List<ServiceRegion>> =
            Expiration(listOf(), TimeUntilExpiration.IMMEDIATE)
    /**
     * Rental id -1 is the placeholder key. Only the most recent rental is cached, and a request
     * for a different rental overwrites the entry.
     */
    private var rentalServiceRegions: Expiration<RentalServiceRegions> =
            Expiration(RentalServiceRegions(-1, listOf()), TimeUntilExpiration.IMMEDIATE)

    private fun getServiceRegionsSync(impl: LordedexImpl, services: List<Service>,
                                      onError: (Error) -> Unit): List<ServiceRegion> {
        return PaginatedServiceRegionsObservable(impl, services, this, onError, {}).allSync()
    }

    fun getServiceRegions(lordedexImpl: LordedexImpl, carsharingServices: Set<Service>,
                          `catch`: (Error) -> Unit,
                          complete: (List<ServiceRegion>) -> Unit): Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, complete, {
            // The cache is not keyed by carsharingServices, so any cached list that is non-empty
            // and unexpired is returned whatever services are passed.
            if (vehicleSelectionServiceRegions.data.isNotEmpty() && vehicleSelectionServiceRegions.isNotExpired) {
                vehicleSelectionServiceRegions.data
            } else {
                // catch is given to the observable as its error handler, alongside the caller's
                // own use of it.
                val serviceRegions = getServiceRegionsSync(lordedexImpl, carsharingServices.toList(), `catch`)
                vehicleSelectionServiceRegions = Expiration(serviceRegions, TimeUntilExpiration.FIFTEEN_MINUTES)
                serviceRegions
            }
        })

    internal fun getServiceRegions(
        lordedexImpl: LordedexImpl, services: List<Service>, pageNumber: Long, pageSize: Long
    ): Paginated<ServiceRegion> {
        // There are three request shapes. With a market and a customer id, the market call
        // includes the customer. With a market but no id, the market call uses named arguments and
        // leaves the customer out. With no market, the lookup uses service ids: services 3 and 7
        // give "3,7". When a market is present, the services list is not used.
        val market = lordedexImpl.getCurrentMarketIfAvailable()
        val serviceIdsCommaSeparated = services.map { it.id }.joinToString(",")
        var customerId: Long? = null
        if (market != null) {
            if (lordedexImpl.isCustomerLoggedIn()) {
                // This can still yield null, and a null id falls through to the market call
                // without a customer.
                customerId = lordedexImpl.getLoggedInCustomer()?.id
            }
            return if (customerId != null) {
                networkExecutor.executeCall(
                    retrofitCalls.getServiceRegionsForMarket(lordedexImpl.settings.isScheduledServiceRegionsEnabled, market.id.toString(), customerId, pageNumber, pageSize)
                )
            } else {
                networkExecutor.executeCall(
                    retrofitCalls.getServiceRegionsForMarket(lordedexImpl.settings.isScheduledServiceRegionsEnabled, market.id.toString(), pageNumber = pageNumber, pageSize = pageSize)
                )
            }
        } else {
            return networkExecutor.executeCall(
                retrofitCalls.getServiceRegions(serviceIdsCommaSeparated, pageNumber, pageSize)
            )
        }
    }

    /**
     * After this reset, the next call to each async getServiceRegions goes to the network, because
     * both entries are immediately expired.
     */
    fun initServiceRegionLists() {
        rentalServiceRegions = Expiration(
                RentalServiceRegions(-1, listOf()), TimeUntilExpiration.IMMEDIATE
        )
        vehicleSelectionServiceRegions = Expiration(listOf(), TimeUntilExpiration.IMMEDIATE)
    }

    private fun getServiceRegionsSync(rental: Rental,
                                      onError: (Error) -> Unit): List<ServiceRegion> {
        return PaginatedRentalServiceRegionsObservable(rental, this, onError, {}).allSync()
    }

    fun getServiceRegions(rental: Rental,
                          `catch`: (Error) -> Unit,
                          complete: (List<ServiceRegion>) -> Unit): Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, complete, {
            // A hit needs the same rental id and an unexpired entry. For example, rental 42 is
            // fetched and cached, a repeat for 42 within fifteen minutes is served from the cache,
            // and a request for 43 fetches again and replaces the entry.
            if (rentalServiceRegions.data.rentalId == rental.id && rentalServiceRegions.isNotExpired) {
                rentalServiceRegions.data.serviceRegions
            } else {
                val serviceRegions = getServiceRegionsSync(rental, `catch`)
                rentalServiceRegions = Expiration(
                        RentalServiceRegions(rental.id, serviceRegions), TimeUntilExpiration.FIFTEEN_MINUTES
                )
                serviceRegions
            }
        })

    /**
     * Rental pages ignore market and login state and send only the scheduled-regions setting, the
     * rental id and the paging values.
     */
    internal fun getServiceRegions(rental: Rental, pageNumber: Long, pageSize: Long): Paginated<ServiceRegion> =
            networkExecutor.executeCall(
                retrofitCalls.getServiceRegions(lordedexImpl.settings.isScheduledServiceRegionsEnabled, rental.id, pageNumber, pageSize)
            )
}
