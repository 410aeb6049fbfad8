/*
 * Serves market lookups and holds the customer's current market. Lists come from MarketApiService,
 * either synchronously on the caller's thread or wrapped in a Request by
 * CreateAsyncRequestFactory. Nearest-market queries pass them through MarketOperationsHelper. The
 * current market lives in MarketCache. setCurrentMarket and clearCurrentMarket notify the
 * registered observers on the main thread, while clearCache empties the cache without notifying
 * anyone.
 */
package com.lordedex.api.impl.networking.repository.market

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.events.firebase.MutableFirebaseObservables
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.models.MarketCacheState
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.objectcache.MarketCache
import com.lordedex.api.utils.marketType
import com.lordedex.api.utils.NearestMarket
import com.lordedex.api.utils.NearestMarket.CustomerMarketPositionMode
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException

internal class MarketRepository(
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    private val marketCache: MarketCache,
    private val marketApiService: MarketApiService,
    private val marketOperationsHelper: MarketOperationsHelper
) {

    /**
     * Because this is a set, registering the same lambda twice still gives one notification.
     * Observers stay until they are unregistered.
     */
    private val marketCacheObservers = mutableSetOf<(MarketCacheState) -> Unit>()

    fun clearCache() {
        // Unlike clearCurrentMarket, this neither resets vehicle service ids nor notifies
        // observers.
        marketCache.clear()
    }

    fun clearCurrentMarket() {
        marketCache.clear()
        MutableFirebaseObservables.getMutableVehicleObservables().forEach { it.clearLastServiceIds() }
        // Observers run on the main thread after the cache has already been cleared, so they see
        // no current market.
        createAsyncRequestFactory.runOnMainThread { marketCacheObservers.forEach { it(MarketCacheState.CLEARED) } }
    }

    fun getCachedMarket(): Market? = marketCache.get()

    fun getCurrentMarketIfAvailable(): Market? = getCachedMarket()

    fun getMarketForLocation(location: LatLng): Market? {
        // This blocks the calling thread. Errors passed to the catch callback are dropped, and
        // exceptions thrown by the service propagate.
        val markets = getMarketsSync {}

        if (!markets.isNullOrEmpty()) {
            val nearestMarket = marketOperationsHelper.findNearestMarket(markets, location)
            // A location outside every polygon gives null, even though a nearest market exists.
            if (nearestMarket.mode == CustomerMarketPositionMode.CUSTOMER_INSIDE) {
                return nearestMarket.market
            }
        }

        return null
    }

    /**
     * Logged-in customers use the persisted market with no network call. Anonymous users are
     * resolved by location, which may fetch the market list.
     */
    internal fun getMarketIdForConsentsAndPrivacyDocument(isCustomerLoggedIn: Boolean, locationUtil: LocationUtil): Long? =
        if (isCustomerLoggedIn) {
            getCurrentMarketIfAvailable()?.id
        } else {
            getMarketForLocation(locationUtil.latLng)?.id
        }

    /**
     * Falls back to ON_DEMAND when no market is persisted.
     */
    fun getMarketType(): MarketType = marketCache.get()?.marketType ?: MarketType.ON_DEMAND

    fun getMarkets(`catch`: (Error) -> Unit, complete: (List<Market>) -> Unit): Request =
        createAsyncRequestFactory.createAsyncRequest(
            `catch`,
            complete,
            { marketApiService.getMarketsSync(`catch`) }
        )

    fun getMarketsSync(`catch`: (Error) -> Unit): List<Market> = marketApiService.getMarketsSync(`catch`)

    fun getNearestMarketByPosition(position: LatLng,
                                   `catch`: (Error) -> Unit,
                                   complete: (NearestMarket) -> Unit): Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, complete, {
            // Being online does not guarantee fresh data, because the service may still return
            // only the persisted market.
            if (NetworkAdapter.isOnline()) {
                val markets = marketApiService.getMarketsSync(`catch`)

                // This check must come before findNearestMarket, which throws on an empty list.
                if (markets.isEmpty()) throw SdkException(SdkErrorCode.NO_MARKETS_FOUND)

                marketOperationsHelper.findNearestMarket(markets, position)

            } else {
                // Offline, the persisted market is reported as CUSTOMER_INSIDE without checking
                // the position.
                NearestMarket(marketCache.get() ?: throw SdkException(SdkErrorCode.NO_MARKETS_FOUND),
                    CustomerMarketPositionMode.CUSTOMER_INSIDE)
            }
        })

    fun registerMarketCacheStateObserver(observer: (MarketCacheState) -> Unit) {
        marketCacheObservers.add(observer)
    }

    fun setCurrentMarket(market: Market) {
        marketCache.set(market)
        // Observers are notified after the new market is stored, so getCachedMarket already
        // returns it.
        createAsyncRequestFactory.runOnMainThread { marketCacheObservers.forEach { it(MarketCacheState.REPLACED) } }
    }

    fun unregisterMarketCacheStateObserver(observer: (MarketCacheState) -> Unit) {
        marketCacheObservers.remove(observer)
    }

    /**
     * This overload narrows the candidate markets with a predicate before choosing the nearest.
     */
    fun getNearestMarketByPosition(filterMarketPredicate: (Market) -> Boolean,
                                   position: LatLng,
                                   `catch`: (Error) -> Unit,
                                   complete: (NearestMarket) -> Unit): Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, complete, {
            if (NetworkAdapter.isOnline()) {
                // filter builds a new list, so the service's held markets are not narrowed.
                val markets = marketApiService.getMarketsSync(`catch`).filter { filterMarketPredicate(it) }

                // The emptiness check runs after filtering.
                if (markets.isEmpty()) throw SdkException(SdkErrorCode.NO_MARKETS_FOUND)

                marketOperationsHelper.findNearestMarket(markets, position)

            } else {
                // The predicate is not applied here, so the persisted market is returned whatever
                // the predicate would decide.
                NearestMarket(marketCache.get() ?: throw SdkException(SdkErrorCode.NO_MARKETS_FOUND),
                    CustomerMarketPositionMode.CUSTOMER_INSIDE)
            }
        })
}
