/*
 * Wraps the station service's blocking calls in asynchronous requests that report through the
 * given catch and complete callbacks. Caching of a single station is turned on only for the start
 * station of the rental's scheduled rental. A null rental, or one without a scheduled rental,
 * therefore never caches. The cached station list is read straight from the service.
 */
package com.lordedex.api.impl.networking.repository.stations

import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request

internal class StationsRepository (
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    private val stationsApiService: StationsApiService
) {

    val cachedStations: List<Station> get() = stationsApiService.cachedStations

    fun getStation(stationId: String, rental: Rental?, `catch`: (Error) -> Unit, complete: (Station) -> Unit): Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            // Example: if the scheduled start station is A, a request for A passes useCache true
            // and can be served offline from cache, while a request for B passes false.
            val startRentalStationId = rental?.scheduledRental?.startStationId
            stationsApiService.getStation(stationId, stationId == startRentalStationId)
        }

    fun getStationAccessCode(stationId: String, rental: Rental?, `catch`: (Error) -> Unit, complete: (String) -> Unit): Request =
        createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            val startRentalStationId = rental?.scheduledRental?.startStationId
            stationsApiService.getStationAccessCode(stationId, stationId == startRentalStationId)
        }

    fun getStations(market: Market, profileMode: Customer.ProfileMode, `catch`: (Error) -> Unit, complete: (List<Station>) -> Unit): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            // The catch callback is also handed to the service, which passes it on to the
            // paginated station loader.
            stationsApiService.getStations(market.id, profileMode, `catch`)
        }
    }
}
