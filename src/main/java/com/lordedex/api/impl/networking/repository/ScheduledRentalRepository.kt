/*
 * Wraps the backend's scheduled-rental endpoints as asynchronous requests. Each public method
 * builds a call from retrofitCalls and runs it through networkExecutor inside a block. That block
 * goes to a request factory along with the caller's catch and complete callbacks, and the method
 * returns the resulting Request. Most calls are addressed to microServiceBaseUrl. Date and time
 * lookups arrive as strings and become Date lists through DateUtil, and station and add-on lists
 * are followed across pages. Fetching or updating a scheduled rental also writes the result onto
 * lordedexImpl's current rental and saves it to rentalCache.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.convertToDateTimeString
import com.lordedex.api.impl.networking.DummyRequest
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.requests.ScheduledRentalRequest
import com.lordedex.api.impl.requests.UpdateScheduledRentalRequest
import com.lordedex.api.impl.responses.CancellationFees
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Price
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.ScheduledRentalDateTimeDetails
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.responses.VehicleTypeTimeLine
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.api.impl.responses.rentalextension.MaxRentalExtensionDetails
import com.lordedex.api.impl.responses.rentalextension.ScheduledRentalPricingDetails
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.createAsyncRequestImpl
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request
import com.lordedex.api.offline.NetworkAdapter

import java.util.Date

/**
 * Holds no mutable state of its own; the rental it reads and updates belongs to lordedexImpl. The
 * default networkExecutor is built from the same analyticsHandler that is passed in.
 */
internal class ScheduledRentalRepository(
    private val lordedexImpl: LordedexImpl,
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    private val analyticsHandler: AnalyticsHandler,
    private val networkExecutor: NetworkExecutorHelper = NetworkExecutorHelper(analyticsHandler)
) {
    /**
     * The call interface is taken from lordedexImpl at construction and reused for every request.
     */
    private val retrofitCalls: RetrofitCalls = lordedexImpl.retrofitCalls

    /**
     * Read once from the ApiGatewayUrlProvider singleton when the repository is constructed, so a
     * URL the provider returns later is not picked up by this instance; every call here that takes
     * a base URL gets this value.
     */
    private val microServiceBaseUrl: String = ApiGatewayUrlProvider.getInstance().provideUrl()

    /**
     * Asks for the end dates available for a service when the rental starts at startTime.
     * startTime goes out as a date-time string, and each string in the reply becomes a Date
     * through convertToDateTime, which with(DateUtil) brings into scope.
     */
    fun getAvailableEndDates(serviceId: Long,
                             startTime: Date,
                             `catch`: ((Error) -> Unit),
                             complete: ((List<Date>) -> Unit)
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            // The executor's result is cast to List<String> before conversion, so the endpoint
            // must answer with a list of strings for complete to receive dates.
            with(DateUtil) { (networkExecutor.executeCall(
                retrofitCalls.getAvailableEndDateStrings(microServiceBaseUrl, serviceId.toString(), Role.CUSTOMER, startTime.convertToDateTimeString())
            ) as List<String>).convertToDateTime() }
        }
    }

    /**
     * First step of the service-based date lookups: it takes only the service id. The later
     * lookups take values chosen from earlier answers: start date for start times, start time for
     * end dates, and start time and end date for end times.
     */
    fun getAvailableStartDates(serviceId: Long,
                               `catch`: ((Error) -> Unit),
                               complete: ((List<Date>) -> Unit)
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            with(DateUtil) { (networkExecutor.executeCall(
                retrofitCalls.getAvailableStartDateStrings(microServiceBaseUrl, serviceId.toString(), Role.CUSTOMER)
            ) as List<String>).convertToDateTime() }
        }
    }

    /**
     * Returns the start times available on startDate, with the date sent in the same date-time
     * string format as the other date parameters.
     */
    fun getAvailableStartTimes(serviceId: Long,
                               startDate: Date,
                               `catch`: ((Error) -> Unit),
                               complete: ((List<Date>) -> Unit)
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            with(DateUtil) { (networkExecutor.executeCall(
                retrofitCalls.getAvailableStartDateTimeStrings(microServiceBaseUrl, serviceId.toString(), Role.CUSTOMER, startDate.convertToDateTimeString())
            ) as List<String>).convertToDateTime() }
        }
    }

    /**
     * Needs both the chosen start time and the end date; they are sent in that order after the
     * role, so swapping them at a call site would change the query.
     */
    fun getAvailableEndTimes(serviceId: Long,
                             startTime: Date,
                             endDate: Date,
                             `catch`: (Error) -> Unit,
                             complete: (List<Date>) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            with(DateUtil) { (networkExecutor.executeCall(
                retrofitCalls.getAvailableEndDateTimeStrings(
                    microServiceBaseUrl,
                    serviceId.toString(),
                    Role.CUSTOMER,
                    startTime.convertToDateTimeString(),
                    endDate.convertToDateTimeString())
            ) as List<String>).convertToDateTime() }
        }
    }

    /**
     * Posts the request body as is and passes no base URL, unlike most calls here. The reply is
     * cast to ScheduledRental and handed to complete without touching the cached rental.
     */
    fun createScheduledRental(scheduledRentalRequest: ScheduledRentalRequest,
                              `catch`: ((Error) -> Unit),
                              complete: ((ScheduledRental) -> Unit)
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            networkExecutor.executeCall(
                retrofitCalls.createScheduledRental(scheduledRentalRequest)
            ) as ScheduledRental
        }
    }

    /**
     * Sends only the rental's id and the customer role, so other fields of scheduledRental do not
     * matter; complete takes no arguments.
     */
    fun cancelScheduledRental(scheduledRental: ScheduledRental,
                              `catch`: (Error) -> Unit,
                              complete: () -> Unit): Request {
        // Built with the top-level createAsyncRequestImpl instead of createAsyncRequestFactory,
        // and run through executePostCall instead of executeCall.
        return createAsyncRequestImpl(`catch`, complete) {
            networkExecutor.executePostCall(
                retrofitCalls.cancelScheduledRental(
                    microServiceBaseUrl,
                    scheduledRental = scheduledRental.id,
                    role = Role.CUSTOMER
                )
            )
        }
    }

    /**
     * Returns the scheduled rental for a request id, either from the current rental or from the
     * network, and keeps the current rental's copy in step with what the network returns.
     */
    fun getScheduledRentalByRequestID(id: Long,
                                      `catch`: ((Error) -> Unit),
                                      complete: ((ScheduledRental) -> Unit)
    ): Request {
        // Read once, before any request is made. The same rental object is checked for the offline
        // answer and also updated in the success callback, even if the current rental changes
        // while the call runs.
        val rental = lordedexImpl.getRental()

        // While the network is unreliable, answer from the scheduled rental already held by the current rental
        if(!NetworkAdapter.isNetworkReliable() && rental != null){
            val scheduledRental = rental.internalScheduledRental
            // Both conditions must hold: a held scheduled rental and a matching request id. For
            // example, with id 42 a rental whose scheduledRentalRequestId is 42 answers at once,
            // while one with 7 falls through to the network even when the network is unreliable.
            if(scheduledRental != null && rental.scheduledRentalRequestId == id){
                complete(scheduledRental)
                // complete has already run synchronously on the caller's thread, and a
                // DummyRequest is returned so the caller still receives a Request; catch is not
                // called on this path.
                return DummyRequest()
            }
        }

        return createAsyncRequestFactory.createAsyncRequest(`catch`, { scheduledRental ->
            val rentalScheduledRequestID = rental?.scheduledRentalRequestId
            // The response is stored only when it belongs to the rental read above; for any other
            // id it goes to complete without changing the cache.
            if (rental != null && (rentalScheduledRequestID == id)) {
                rental.internalScheduledRental = scheduledRental
                // Saving the whole rental to rentalCache keeps the stored copy in step with the
                // internalScheduledRental that the offline branch above reads.
                lordedexImpl.rentalCache.set(rental)
            }
            // Runs in every success case after any cache write, so the caller sees the cache
            // already updated.
            complete(scheduledRental)
        }) {
            networkExecutor.executeCall(retrofitCalls.getScheduledRental(microServiceBaseUrl, id)) as ScheduledRental
        }
    }

    /**
     * Uses the trip activity's resourceId as the scheduled rental request id, so it shares the
     * offline answer and cache update of getScheduledRentalByRequestID.
     */
    fun getScheduledRental(tripActivity: TripActivity,
                           `catch`: ((Error) -> Unit),
                           complete: ((ScheduledRental) -> Unit)
    ): Request = getScheduledRentalByRequestID(tripActivity.resourceId, `catch`, complete)

    fun updateScheduledRental(scheduledRentalId: String,
                              updateScheduledRentalRequest: UpdateScheduledRentalRequest,
                              `catch`: ((Error) -> Unit),
                              complete: ((ScheduledRental) -> Unit)
    ): Request {
        // Unlike getScheduledRentalByRequestID, the current rental is read inside the success
        // callback, so it is the rental current when the reply arrives. The ids are compared as
        // strings: a request id of 42 matches a scheduledRentalId of "42".
        return createAsyncRequestFactory.createAsyncRequest(`catch`, { response ->
            val rental = lordedexImpl.getRental()
            // If the updated scheduled rental belongs to the ongoing rental, store it on that rental
            if (rental != null && rental.scheduledRentalRequestId.toString() == scheduledRentalId) {
                // The full response replaces internalScheduledRental, which the offline branch of
                // getScheduledRentalByRequestID reads.
                rental.internalScheduledRental = response
                // Copy only endsOnDate onto the rental's own scheduled rental object
                rental.scheduledRental?._endsOnDate = response.endsOnDate
                // Saved after both fields change, so the cached rental holds the new scheduled
                // rental and end date together.
                lordedexImpl.rentalCache.set(rental)
            }
            // Called whether or not the rental matched.
            complete(response)
        }) {
            networkExecutor.executeCall(
                retrofitCalls.updateScheduledRental(
                    microServiceBaseUrl,
                    scheduledRentalId,
                    updateScheduledRentalRequest
                )
            ) as ScheduledRental
        }
    }

    /**
     * Prices a rental that is not yet created. Only the start and end date-time, vehicle type,
     * service and station are taken from the request and sent as separate parameters, so its other
     * fields have no effect on the estimate.
     */
    fun getScheduledRentalEstimate(scheduledRentalRequest: ScheduledRentalRequest,
                                   `catch`: ((Error) -> Unit),
                                   complete: ((Price) -> Unit)
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            networkExecutor.executeCall(
                retrofitCalls.getScheduledRentalEstimate(
                    microServiceBaseUrl,
                    scheduledRentalRequest.startDateTime,
                    scheduledRentalRequest.endDateTime,
                    scheduledRentalRequest.vehicleTypeId,
                    scheduledRentalRequest.serviceId,
                    scheduledRentalRequest.stationId
                )
            ) as Price
        }
    }

    /**
     * Fetches the fees for cancelling the given rental; like createScheduledRental, it passes no
     * base URL.
     */
    fun getCancellationFees(rentalId: Long,
                            `catch`: ((Error) -> Unit),
                            complete: ((CancellationFees) -> Unit)
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            networkExecutor.executeCall(
                retrofitCalls.getScheduledRentalCancellationFees(rentalId)
            ) as CancellationFees
        }
    }

    /**
     * Fetches how far the scheduled rental can be extended; the reply is cast to
     * MaxRentalExtensionDetails and passed to complete unchanged.
     */
    fun getMaxRentalExtensionDetails(scheduledRentalId : String,
                                     `catch`: ((Error) -> Unit),
                                     complete: ((MaxRentalExtensionDetails) -> Unit)
    ) : Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            networkExecutor.executeCall(
                retrofitCalls.getMaxExtensionTimeDetails(microServiceBaseUrl, scheduledRentalId)
            ) as MaxRentalExtensionDetails
        }
    }

    /**
     * Searches for stations near lat and lng for the window from startTime to endTime. stationId
     * and marketId may be null, mode is sent by its value, and includeEmptyVehicleType is passed
     * through as given.
     */
    fun getStations(lat: String,
                    lng: String,
                    stationId: String?,
                    marketId: Long?,
                    startTime: Date,
                    endTime: Date,
                    mode: Customer.ProfileMode,
                    includeEmptyVehicleType: Boolean,
                    `catch`: (Error) -> Unit,
                    complete: (List<Station>) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            // executePaginatedCall gets the first-page call, a function that builds the call for a
            // next page from its URL, and { it }, which returns its argument unchanged.
            networkExecutor.executePaginatedCall(
                retrofitCalls.getStations(microServiceBaseUrl,
                    lat,
                    lng,
                    stationId,
                    startTime.convertToDateTimeString(),
                    endTime.convertToDateTimeString(),
                    Role.CUSTOMER,
                    marketId,
                    mode.value,
                    includeEmptyVehicleType),
                // Next pages are addressed relative to the base URL
                { paginatedUrl ->
                    retrofitCalls.getStations(microServiceBaseUrl + paginatedUrl)
                },
                { it }
            )
        }
    }

    /**
     * Fetches the timeline of one vehicle type at a station between the two dates, both formatted
     * like the other date parameters; optimized is passed through as given.
     */
    fun getVehicleTypeTimeLine(stationId: String,
                               startDateTime: Date,
                               endDateTime: Date,
                               vehicleTypeId: String,
                               serviceId: String,
                               optimized: Boolean,
                               `catch`: (Error) -> Unit,
                               complete: (VehicleTypeTimeLine) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            networkExecutor.executeCall(
                retrofitCalls.getVehicleTypeTimeLine(microServiceBaseUrl,
                    stationId,
                    startDateTime.convertToDateTimeString(),
                    endDateTime.convertToDateTimeString(),
                    vehicleTypeId,
                    serviceId,
                    optimized
                )
            ) as VehicleTypeTimeLine
        }
    }

    /**
     * Lists the add-ons available for a vehicle type and service during the window; stationId may
     * be null.
     */
    fun getAvailableAddons(vehicleTypeId: String,
                           serviceId: String,
                           startTime: Date,
                           endTime: Date,
                           stationId: String?,
                           `catch`: (Error) -> Unit,
                           complete: (List<AddOn>) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            // Pages are followed through executePaginatedCall, as in getStations, with each
            // next-page URL handed to the single-argument getAvailableAddOns.
            networkExecutor.executePaginatedCall(
                retrofitCalls.getAvailableAddOns(microServiceBaseUrl,
                    vehicleTypeId,
                    serviceId,
                    startTime.convertToDateTimeString(),
                    endTime.convertToDateTimeString(),
                    Role.CUSTOMER,
                    stationId),
                { paginatedUrl ->
                    retrofitCalls.getAvailableAddOns(paginatedUrl)
                },
                { it }
            )
        }
    }

    /**
     * mode defaults to PERSONAL but comes before the callbacks, so a caller that relies on the
     * default must name catch and complete. preferredTimezone is sent first, ahead of the optional
     * market and station.
     */
    fun getScheduledRentalDateTimeDetails(marketId: Long?,
                                          stationId: String?,
                                          preferredTimezone: String,
                                          mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
                                          `catch`: (Error) -> Unit,
                                          complete: (ScheduledRentalDateTimeDetails) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            networkExecutor.executeCall(
                retrofitCalls.getScheduledRentalDateTimeDetails(microServiceBaseUrl,
                    preferredTimezone,
                    marketId,
                    stationId,
                    mode.value)
            ) as ScheduledRentalDateTimeDetails
        }
    }

    /**
     * Station-based counterpart of the service lookup above: stationId replaces serviceId and the
     * profile mode is sent as rental_mode. The station overloads below follow the same start-date,
     * start-time, end-date, end-time sequence.
     */
    fun getAvailableEndDates(stationId: String,
                             startTime: Date,
                             mode: Customer.ProfileMode,
                             `catch`: ((Error) -> Unit),
                             complete: ((List<Date>) -> Unit)
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            with(DateUtil) { (networkExecutor.executeCall(
                retrofitCalls.getAvailableEndDateStringsForStation(
                    microServiceBaseUrl,
                    stationId,
                    Role.CUSTOMER,
                    startTime.convertToDateTimeString(),
                    rental_mode = mode.value)
            ) as List<String>).convertToDateTime() }
        }
    }

    /**
     * Same first step as the service-based getAvailableStartDates, here keyed by station and
     * profile mode.
     */
    fun getAvailableStartDates(stationId: String,
                               mode: Customer.ProfileMode,
                               `catch`: ((Error) -> Unit),
                               complete: ((List<Date>) -> Unit)
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            with(DateUtil) { (networkExecutor.executeCall(
                retrofitCalls.getAvailableStartDateStringsForStation(
                    microServiceBaseUrl,
                    stationId,
                    Role.CUSTOMER,
                    mode.value)
            ) as List<String>).convertToDateTime() }
        }
    }

    /**
     * Start times on the chosen startDate at the station, with mode sent after the date.
     */
    fun getAvailableStartTimes(stationId: String,
                               startDate: Date,
                               mode: Customer.ProfileMode,
                               `catch`: ((Error) -> Unit),
                               complete: ((List<Date>) -> Unit)
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            with(DateUtil) { (networkExecutor.executeCall(
                retrofitCalls.getAvailableStartDateTimeStringsForStation(
                    microServiceBaseUrl,
                    stationId,
                    Role.CUSTOMER,
                    startDate.convertToDateTimeString(),
                    mode.value)
            ) as List<String>).convertToDateTime() }
        }
    }

    /**
     * End times at the station for a chosen start time and end date, sent in that order and
     * followed by the mode.
     */
    fun getAvailableEndTimes(stationId: String,
                             startTime: Date,
                             endDate: Date,
                             mode: Customer.ProfileMode,
                             `catch`: (Error) -> Unit,
                             complete: (List<Date>) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            with(DateUtil) { (networkExecutor.executeCall(
                retrofitCalls.getAvailableEndDateTimeStringsForStation(
                    microServiceBaseUrl,
                    stationId,
                    Role.CUSTOMER,
                    startTime.convertToDateTimeString(),
                    endDate.convertToDateTimeString(),
                    mode.value)
            ) as List<String>).convertToDateTime() }
        }
    }

    /**
     * Prices moving the scheduled rental's end to endDate; the reply is cast to
     * ScheduledRentalPricingDetails.
     */
    fun getScheduledRentalExtensionPrice(scheduledRentalId: String, endDate: Date,
                                         `catch`: (Error) -> Unit,
                                         complete: (ScheduledRentalPricingDetails) -> Unit
    ): Request {
        // The new end time is sent only as the "end_date_time" value of the request body, in the
        // same string format as the other date parameters.
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            // Named arguments tie each value to its parameter, so reordering them here does not
            // change the call.
            networkExecutor.executeCall(
                retrofitCalls.getScheduledRentalExtensionPrice(
                    baseUrl = microServiceBaseUrl,
                    scheduledRentalId = scheduledRentalId,
                    endDateTimeString = hashMapOf("end_date_time" to endDate.convertToDateTimeString())
                )
            ) as ScheduledRentalPricingDetails
        }
    }
}
