/*
 * Fetches a single station or a market's paginated station list from the network when online, and
 * falls back to locally held copies when offline. A single station goes through a StationCache
 * holding one station. A station list is kept in memory, tagged with the market id it was loaded
 * for. An offline request that neither copy can serve throws an SdkException with the offline
 * error code.
 */
package com.lordedex.api.impl.networking.repository.stations

import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.observables.paginated.stations.PaginatedStationsObservableFactory
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.interfaces.Error
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.objectcache.StationCache
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException

internal class StationsApiService(
    private val stationCache: StationCache,
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val retrofitCalls: RetrofitCalls
) {

    /**
     * The URL is read once at construction, so this instance keeps using it even if the provider
     * later returns another.
     */
    private val microServiceBaseUrl: String = ApiGatewayUrlProvider.getInstance().provideUrl()

    private val paginatedStationsObservableFactory =
        PaginatedStationsObservableFactory(networkExecutorHelper, retrofitCalls)


    /**
     * Caches the fetched station when useCache is set.
     */
    @Throws(SdkException::class)
    fun getStation(stationId: String, useCache: Boolean = false): Station {

        if (NetworkAdapter.isOnline()) {
            // Online, the network result is always returned, and with useCache it overwrites the
            // cached station even if that was for another id.
            val station = networkExecutorHelper.executeCall(retrofitCalls.getStation(microServiceBaseUrl, stationId))
            if (useCache) { stationCache.set(station) }
            return station
        }

        val cachedStation = stationCache.get()
        // Offline with useCache false, this always throws, even if the cache holds this exact
        // station.
        if (useCache && stationId == cachedStation?.id) return cachedStation
        throw SdkException(SdkErrorCode.NETWORK_OFFLINE_ERROR)
    }

    @Throws(SdkException::class)
    fun getStationAccessCode(stationId: String, useCache: Boolean = false): String {
        return getStation(stationId, useCache).accessCode
    }

    private var cachedMarketId: Long? = null
    private val cachedStationsList = arrayListOf<Station>()
    /**
     * Callers get a copy of the list, so a later refresh does not change a list they already hold.
     */
    val cachedStations: List<Station> get() = cachedStationsList.toList()
    @Throws(SdkException::class)
    fun getStations(currentMarketId: Long, profileMode: Customer.ProfileMode, `catch`: (Error) -> Unit): List<Station> {
        if (NetworkAdapter.isOnline()) {
            val updatedStations = paginatedStationsObservableFactory
                .create(currentMarketId, profileMode, `catch`, { }).allSync()

            // The list and its market id are replaced together, so the offline check below always
            // compares against the market this list came from.
            cachedStationsList.clear()
            cachedStationsList.addAll(updatedStations)
            cachedMarketId = currentMarketId

            return updatedStations
        }

        // Example: after loading market 5 online, an offline call for 5 returns the copy, while
        // one for 7 or with no earlier load throws.
        if (cachedMarketId == null || cachedMarketId != currentMarketId) {
            throw SdkException(SdkErrorCode.NETWORK_OFFLINE_ERROR)
        }

        return cachedStationsList.toList()
    }
}
