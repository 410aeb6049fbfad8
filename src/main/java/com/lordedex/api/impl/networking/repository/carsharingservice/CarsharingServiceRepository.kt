/*
 * Wraps CarsharingServiceApiService calls in Requests and decides which market's services are
 * loaded. Each public fetch hands catch and complete to CreateAsyncRequestFactory together with a
 * blocking lambda. Without an explicit market, the current market is used. Otherwise the markets
 * are loaded and the nearest one to the device is chosen, and services are shown only when the
 * customer is inside it. servicesToShow and serviceData read through to the api service, so both
 * classes share one state.
 */
package com.lordedex.api.impl.networking.repository.carsharingservice

import com.lordedex.api.impl.events.firebase.serviceregions.ServiceRegionFirebaseObservableFactory
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.networking.ServiceData
import com.lordedex.api.impl.networking.repository.market.MarketOperationsHelper
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.getValue
import com.lordedex.api.impl.utils.setValue
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Request
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.utils.NearestMarket
import kotlinx.coroutines.flow.Flow

internal class CarsharingServiceRepository internal constructor(
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    private val marketRepository: MarketRepository,
    private val marketOperationsHelper: MarketOperationsHelper,
    private val serviceRegionFirebaseObservableFactory: ServiceRegionFirebaseObservableFactory,
    private val carsharingServiceApiService: CarsharingServiceApiService
) {

    /**
     * Delegated property: reads and writes go straight to the api service's field, so assigning
     * null here clears the set it returns.
     */
    var servicesToShow: Set<Service>? by carsharingServiceApiService::servicesToShow

    /**
     * The services of each fetch, each marked whether it is preliminary (from the persisted cache).
     */
    val serviceData: Flow<List<ServiceData>>
        get() = carsharingServiceApiService.serviceData

    fun getCarsharingService(
        serviceId: Long,
        `catch`: (Error) -> Unit,
        complete: (Service?) -> Unit
    ): Request {
        // The lambda performs the blocking single lookup, so a miss in memory, on the network and
        // in the persisted cache gives null.
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) { carsharingServiceApiService.getCarsharingServiceSync(serviceId) }
    }

    fun getCarsharingServices(
        lordedexImpl: LordedexImpl,
        `catch`: (Error) -> Unit,
        complete: (Set<Service>) -> Unit
    ): Request {
        // The market is resolved by the private getCarsharingServicesSync, whose market-loading
        // errors are reported to the same catch.
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) { getCarsharingServicesSync(lordedexImpl, `catch`) }
    }

    fun getCarsharingServicesForMarket(
        lordedexImpl: LordedexImpl,
        market: Market,
        `catch`: (Error) -> Unit,
        complete: (Set<Service>) -> Unit
    ): Request {
        // forceUpdate is true, so when online the given market is refetched regardless of cache
        // state or login changes.
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) { carsharingServiceApiService.getCarsharingServicesSync(lordedexImpl, market, true) }
    }

    /** blocking network call... should only be called from a background thread */
    private fun getCarsharingServicesSync(
        impl: LordedexImpl,
        onError: (Error) -> Unit
    ): Set<Service> {
        if (NetworkAdapter.isOnline()) {
            // A known current market skips loading the market list and the location check.
            val market = marketRepository.getCurrentMarketIfAvailable()
            if (market != null) {
                carsharingServiceApiService.getCarsharingServicesSync(impl, market)
            } else {
                // A blocking market fetch whose errors go to onError. An empty result skips both
                // branches, so the previous servicesToShow is kept.
                val markets = marketRepository.getMarketsSync(onError)

                if (markets.isNotEmpty()) {
                    val currentLocation = LocationUtil.latLng
                    // Distance is measured from LocationUtil.latLng as it is at call time.
                    val nearestMarket = marketOperationsHelper.findNearestMarket(markets, currentLocation)

                    // If the customer is not close to a market, don't let them see services
                    if (nearestMarket.mode == NearestMarket.CustomerMarketPositionMode.CUSTOMER_INSIDE) {
                        // Stored as the current market, so later calls take the direct branch
                        // above.
                        marketRepository.setCurrentMarket(nearestMarket.market)
                        carsharingServiceApiService.getCarsharingServicesSync(impl, nearestMarket.market)
                    } else {
                        // servicesToShow is cleared here, so the set from an earlier fetch is
                        // not returned.
                        servicesToShow = null
                        marketRepository.clearCurrentMarket()
                    }
                }
            }
        } else {
            // Offline, without a cachedMarket the last or empty set is returned.
            (marketRepository.getCachedMarket() as? Market)?.let { carsharingServiceApiService.getCarsharingServicesSync(impl, it) }
        }

        // Every branch ends here, so the result is the set from the last fetch that ran, or empty
        // when there is none.
        return carsharingServiceApiService.servicesToShow ?: emptySet()
    }

    fun observeServiceRegion(
        settings: Settings,
        serviceRegion: ServiceRegion,
        `catch`: (Error) -> Unit,
        update: (ServiceRegion, Long) -> Unit
    ): Observable? {

        // Returns null when scheduled service regions are disabled, and callers then get no
        // Observable to stop.
        return if (settings.isScheduledServiceRegionsEnabled) {
            serviceRegionFirebaseObservableFactory.create(serviceRegion, `catch`, update)
        } else {
            null
        }

    }
}
