/*
 * Loads carsharing services, keeping them in an in-memory map by id and in the persisted
 * ServicesCache. getCarsharingServiceSync resolves one id from memory first, then from the network
 * when online or the persisted set when offline. getCarsharingServicesSync fetches a market's list
 * when a refresh is due, filters it, stores the result in servicesToShow, emits it on serviceData
 * and persists it, then restarts geofencing with the unfiltered list. wasCustomerLoggedIn records
 * the login state of the last list fetch, so a login or logout forces the next refetch.
 */
package com.lordedex.api.impl.networking.repository.carsharingservice

import android.app.Application
import com.lordedex.api.data.network.CachedExecutorHelper
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.networking.ServiceData
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.utils.geofence.GeofenceHelperImpl
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.objectcache.Services
import com.lordedex.api.offline.objectcache.ServicesCache
import com.lordedex.api.utils.error.exception.LordedexException
import com.lordedex.api.utils.filterByLoggedOutState
import com.lordedex.api.utils.filterByMarket
import com.lordedex.api.utils.filterOnDemandServices
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

internal class CarsharingServiceApiService(
    private val applicationContext: Application,
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val retrofitCalls: RetrofitCalls,
    val servicesCache: ServicesCache,
    private val geofenceUtil: GeofenceHelperImpl,
    private val customerStateFlow: StateFlow<SdkCustomerState>
) {

    /**
     * Filtered services of the last list fetch. It is returned unchanged when no refetch happens,
     * and the repository may set it to null.
     */
    var servicesToShow: Set<Service>? = null
    /**
     * Unfiltered list of the last fetch that returned any service.
     */
    var geofenceServices: Set<Service>? = null

    /**
     * The services of each fetch, replayed to a new collector. Nothing is emitted before the
     * first fetch.
     */
    private val _serviceData = MutableSharedFlow<List<ServiceData>>(replay = 1)
    val serviceData: SharedFlow<List<ServiceData>> = _serviceData
    /**
     * In-memory services by id, filled by both fetch methods; entries are added or replaced here,
     * never removed.
     */
    var cachedServices = mutableMapOf<Long, Service>()

    private var wasCustomerLoggedIn = isCustomerLoggedIn()

    private val NETWORK_TIMEOUT = 8000L

    private fun isCustomerLoggedIn(): Boolean {
        return customerStateFlow.value is SdkCustomerState.LoggedInCustomerState
    }

    internal fun getCarsharingServiceSync(serviceId: Long): Service? {
        var service = cachedServices[serviceId]
        if (service == null) {
            if (NetworkAdapter.isOnline()) {
                // Retrofit's execute() blocks the calling thread until the response arrives.
                val executeCall = retrofitCalls.getCarsharingService(serviceId.toString()).execute()
                service = executeCall.body()
                if (service != null) {
                    cachedServices[service.id] = service

                    var cachedServicesSet = servicesCache.get()
                    if (cachedServicesSet == null) {
                        cachedServicesSet = Services()
                    } else {
                        // Removing before adding replaces an equal entry already stored with the
                        // fresh copy.
                        cachedServicesSet.remove(service)
                    }
                    cachedServicesSet.add(service)
                    servicesCache.set(cachedServicesSet)
                }
            } else {
                // Offline, only the persisted set is searched; a miss returns null and stores
                // nothing in memory.
                val servicesFromCache = servicesCache.get()
                service = if (servicesFromCache != null) {
                    servicesFromCache.firstOrNull { it.id == serviceId }
                } else {
                    null
                }
                if (service != null) {
                    cachedServices[service.id] = service
                }
            }
        }
        return service
    }

    @Throws(LordedexException::class, InterruptedException::class)
    fun getCarsharingServicesSync(
        lordedexImpl: LordedexImpl,
        market: Market,
        forceUpdate: Boolean = false
    ): Set<Service> {
        val servicesSet = servicesCache.get()

        if (NetworkAdapter.isOnline()) {
            // Refetch when forced, when the persisted cache fails isServiceListCacheValid, or when
            // the login state changed since the last fetch; otherwise the previous servicesToShow
            // is returned as is.
            if (forceUpdate || isServiceListCacheValid(servicesSet) || isCustomerStillLoggedIn()) {
                val role = if (isCustomerLoggedIn()) Role.CUSTOMER else Role.ANONYMOUS

                var cachedServices: List<Service>? = null
                // The persisted set is offered as a fallback only on an unreliable network,
                // without force and with unchanged login state, so a list fetched for the other
                // role is never reused.
                if (!NetworkAdapter.isNetworkReliable() && !forceUpdate && isCustomerLoggedIn() == wasCustomerLoggedIn){
                    cachedServices = servicesSet?.toList()
                }
                val serviceList = CachedExecutorHelper.executeCall(
                    {
                        val paginated: Paginated<Service> = networkExecutorHelper.executeCall(
                            retrofitCalls.getCarsharingServicesByMarketId(
                                market.id.toString(),
                                role
                            )
                        )
                        paginated.results
                    },
                    cachedServices,
                    CarsharingServiceApiService::class.java.name,
                    NETWORK_TIMEOUT
                )

                // Every fetched service, before any filtering, goes into the in-memory map.
                serviceList.toList().forEach { this.cachedServices[it.id] = it }

                var filteredServices = serviceList.filterOnDemandServices()

                // Logged-out customers get a further filter; market filtering runs last on the
                // result.
                if (!isCustomerLoggedIn()) {
                    filteredServices = filteredServices.filterByLoggedOutState()
                }

                val marketServices = filteredServices.filterByMarket(market)

                servicesToShow = marketServices.toSet()
                // The list is preliminary when CachedExecutorHelper fell back to the persisted one.
                _serviceData.tryEmit(marketServices.map { ServiceData(it, serviceList !== cachedServices) })

                val services = Services()
                marketServices.forEach { services.add(it) }

                // Only the filtered market services are persisted, so an offline single lookup
                // cannot find services that were filtered out.
                servicesCache.set(services)
                // Updated only after a completed fetch, so a failed call leaves the next call
                // seeing the login change.
                wasCustomerLoggedIn = isCustomerLoggedIn()

                // This shadows the persisted servicesSet above. An empty list leaves
                // geofenceServices and the running geofence listener untouched.
                val servicesSet = serviceList.toSet()
                if (servicesSet.isNotEmpty()) {
                    geofenceServices = servicesSet
                    geofenceUtil.resetGeofenceServiceInitialized()
                    geofenceUtil.startGeofenceServiceListener(applicationContext, servicesSet, lordedexImpl) {
                        // Fail silently
                    }
                }
            }
        }

        // Empty when no fetch has set the field yet, for example offline or after it was cleared.
        return servicesToShow ?: emptySet()
    }

    /**
     * True when the login state differs from the one recorded at the last fetch.
     */
    private fun isCustomerStillLoggedIn() = isCustomerLoggedIn() != wasCustomerLoggedIn

    /**
     * True when nothing is persisted or the cache is not flagged updated.
     */
    private fun isServiceListCacheValid(servicesSet: Services?) = servicesSet == null || !servicesCache.updated

}
