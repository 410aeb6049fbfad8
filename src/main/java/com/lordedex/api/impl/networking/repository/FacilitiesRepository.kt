/*
 * Serves facility and location-feedback data from the gateway base URL, wrapping each Retrofit
 * call in an async request that reports to either catch or complete. Facilities are loaded once
 * across all pages and kept in memory; when online the result is also persisted, and when offline
 * the persisted copy is read back instead. Location feedback strings are loaded by initCache into
 * memory and persisted, with the persisted map used if the request fails;
 * getLocationFeedbackString reads only that in-memory map.
 */
package com.lordedex.api.impl.networking.repository

import com.google.gson.JsonObject
import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.impl.PaginatedFacilitiesObservable
import com.lordedex.api.impl.networking.DummyRequest
import com.lordedex.api.impl.networking.NetworkingBaseImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.responses.Facility
import com.lordedex.api.impl.responses.FacilityAccess
import com.lordedex.api.impl.responses.FacilityFeedback
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.utils.createAsyncRequestImpl
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.objectcache.Facilities
import com.lordedex.api.offline.objectcache.VehicleLocationFeedback

internal class FacilitiesRepository(
    private val lordedexImpl: LordedexImpl,
    private val analyticsHandler: AnalyticsHandler,
    val networking: NetworkingBaseImpl<RetrofitCalls> = NetworkingBaseImpl(RetrofitCalls::class.java, lordedexImpl.retrofitClient, analyticsHandler)
) {
    private val retrofitCalls = networking.retrofitCalls
    /**
     * Null means not loaded yet or the last load failed; an empty list marks a load in progress;
     * otherwise it holds the loaded list that later calls reuse.
     */
    private var facilities: List<Facility>? = null
    private var locationFeedbackStrings = emptyMap<String, String>()
    /**
     * Resolved once at construction and passed to every gateway call.
     */
    private val microServiceBaseUrl = ApiGatewayUrlProvider.getInstance().provideUrl()

    fun getFacilitiesQR(vin: String, rentalId: Long, `catch`: (Error) -> Unit, complete: (FacilityAccess) -> Unit): Request =
        createAsyncRequestImpl(`catch`, complete) {
            networking.execute(retrofitCalls.getFacilityQR(microServiceBaseUrl, vin, rentalId))
        }

    fun sendFacilityFeedback(comment: String, isPositiveFeedback: Boolean, rentalId: Long?, customerId: Long, facilityId: Long, `catch`: (Error) -> Unit, complete: (FacilityFeedback) -> Unit): Request =
        createAsyncRequestImpl(`catch`, complete) {
            // The API takes feedback polarity as 1 or 0 rather than a boolean.
            networking.execute(retrofitCalls.sendFacilityFeedback(microServiceBaseUrl, customerId, rentalId, facilityId, if (isPositiveFeedback) 1 else 0, comment))
        }

    fun getFacilities(`catch`: (Error) -> Unit, complete: (List<Facility>) -> Unit): Request {
        if (facilities == null) {
            // Set before the request starts, so a second call made while loading skips the network
            // and completes at once with an empty list.
            facilities = emptyList()
            var failed = false
            // The same handler goes to the request and to the paginated loader, so a failure in
            // either clears the memory copy and the next call retries.
            val onError: (Error) -> Unit = {
                failed = true
                facilities = null
                `catch`(it)
            }
            return createAsyncRequestImpl(onError, complete) {
                getFacilitiesSync(onError).also {
                    // Stored only when no error was reported; otherwise facilities stays null.
                    if (!failed) facilities = it
                }
            }
        }
        // Cached path: complete runs synchronously on the caller's thread and a DummyRequest is
        // returned in place of a real one.
        complete(facilities!!)
        return DummyRequest()
    }

    internal fun getFacilities(pageNumber: Long, pageSize: Long): Paginated<Facility> {
        // Returns the page directly, so the calling thread waits until the call finishes.
        return networking.execute(retrofitCalls.getParkingFacilities(microServiceBaseUrl, pageNumber, pageSize))
    }

    internal fun revokeFacilitiesAccess(vin: String, `catch`: (Error) -> Unit, complete: () -> Unit): Request =
        createAsyncRequestImpl(`catch`, complete) {
            // The VIN is sent as a JSON string body, e.g. {"vin_number":"ABC"}.
            val vinObject = JsonObject()
            vinObject.addProperty("vin_number", vin)
            networking.executeWithoutResult(retrofitCalls.revokeFacilitiesAccess(microServiceBaseUrl, vinObject.toString()))
        }

    internal fun getLocationFeedbackStrings(`catch`: (Error) -> Unit, complete: (Map<String, String>) -> Unit): Request {
        return createAsyncRequestImpl(`catch`, complete) {
            networking.execute(retrofitCalls.getLocationFeedbackStrings(microServiceBaseUrl))
        }
    }

    internal fun sendLocationFeedback(vehicleId: Long, locationFeedback: String, `catch`: (Error) -> Unit, complete: () -> Unit): Request {
        return createAsyncRequestImpl(`catch`, complete) {
            networking.executeWithoutResult(retrofitCalls.sendLocationFeedbackStrings(microServiceBaseUrl, vehicleId, locationFeedback))
        }
    }

    internal fun getLocationFeedbackString(locationFeedback: String): String? {
        // Null when the key is unknown or when initCache has not yet filled the map.
        return locationFeedbackStrings[locationFeedback]
    }

    fun initCache() {
        getLocationFeedbackStrings(
            {
                // Fall back to the cached strings when the request fails
                locationFeedbackStrings = getVehicleLocationFeedbackCache()
            },
            { locationFeedback ->
                locationFeedbackStrings = locationFeedback
                // Persist the fresh map so a later failed request can fall back to it.
                VehicleLocationFeedback().apply {
                    putAll(locationFeedback)
                    setVehicleLocationFeedbackCache(this)
                }
            }
        )
    }

    internal fun getVehicleLocationFeedbackCache(): Map<String, String> {
        return lordedexImpl.getVehicleLocationFeedbackCache()
    }

    internal fun setVehicleLocationFeedbackCache(vehicleLocationFeedbackToCache: VehicleLocationFeedback) {
        lordedexImpl.setVehicleLocationFeedbackCache(vehicleLocationFeedbackToCache)
    }

    private fun getFacilitiesCache(): List<Facility> {
        return lordedexImpl.getFacilityCache()
    }

    private fun setFacilitiesCache(facilities: Facilities) {
        lordedexImpl.setFacilityCache(facilities)
    }

    private fun getFacilitiesSync(onError: (Error) -> Unit): List<Facility> {
        // Online: fetch every page and overwrite the persisted copy with the result; offline:
        // return the persisted copy without any request.
        return if (NetworkAdapter.isOnline()) {
            PaginatedFacilitiesObservable(this, onError) { }.allSync().also { list ->
                setFacilitiesCache(Facilities().apply { addAll(list) })
            }
        } else {
            getFacilitiesCache()
        }
    }
}
