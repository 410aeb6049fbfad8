package com.lordedex.api.interfaces

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.impl.cache.condition.VehicleConditionDetails
import com.lordedex.api.impl.networking.Action
import com.lordedex.api.impl.networking.Callback
import com.lordedex.api.impl.networking.Callback1
import com.lordedex.api.impl.networking.CarsharingImpl
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.requests.ScheduledRentalRequest
import com.lordedex.api.impl.requests.UpdateScheduledRentalRequest
import com.lordedex.api.impl.requests.VehicleConditionReport
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.CancellationFees
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.DamageInfo
import com.lordedex.api.impl.responses.Facility
import com.lordedex.api.impl.responses.FacilityAccess
import com.lordedex.api.impl.responses.FacilityFeedback
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.Price
import com.lordedex.api.impl.responses.PricingInfo
import com.lordedex.api.impl.responses.RatingReason
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.ScheduledRentalDateTimeDetails
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.VehicleDocument
import com.lordedex.api.impl.responses.VehicleMarkerUrl
import com.lordedex.api.impl.responses.VehicleType
import com.lordedex.api.impl.responses.VehicleTypeTimeLine
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.api.impl.responses.fuelcard.FuelCard
import com.lordedex.api.impl.responses.multiday.MultiDayPricingPackage
import com.lordedex.api.impl.responses.rentalextension.MaxRentalExtensionDetails
import com.lordedex.api.impl.responses.rentalextension.ScheduledRentalPricingDetails
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import java.util.Date
import com.lordedex.hardwaresdk.core.enums.Operation

/**
 * Gives access to the carsharing features: vehicles, rentals, scheduled rentals, stations and pricing.
 *
 * Use [getInstance] to access the Carsharing object once it has been created.
 */
interface Carsharing {

    /**
     * Initializes the CarSharing services using a set of [Service] objects.
     */
    fun initialize(services: Set<Service>, onError: Callback<Error>, onInit: Action<Unit>): Request

    /**
     * Use this method to check whether or not the Carsharing SDK has been initialized.
     * @return `true` if the SDK is initialized and ready to be used; else `false`
     */
    fun isInitializedWithServices(): Boolean

    /**
     * Initializes the carsharing services using the given market.
     */
    fun initialize(market: Market, onError: Callback<Error>, onSuccess: Action<Unit>): Request

    /**
     * Defines all the services available through the Carsharing SDK
     */
    val carsharingServices: Set<Service>

    /**
     * Observes the vehicles available for carsharing.
     *
     * @return An observable to access the list of vehicles
     */
    fun observeVehicles(
            onError: Callback<Error>,
            onVehicles: Callback1<List<Vehicle>, Unit>,
            onVehicleAdded: Callback1<Vehicle, Unit>,
            onVehicleUpdated: Callback1<Vehicle, Unit>,
            onVehicleRemoved: Callback1<Vehicle, Unit>,
            onVehicleChanged: Callback1<Vehicle, Unit>,
            interval: Double = 1.0
    ): Observable

    /**
     * Observes the vehicles available for carsharing.
     *
     * @param type Type of service
     * @return An observable to access the list of vehicles
     */
    fun observeVehicles(
            onError: Callback<Error>,
            onVehicles: Callback1<List<Vehicle>, Unit>,
            onVehicleAdded: Callback1<Vehicle, Unit>,
            onVehicleUpdated: Callback1<Vehicle, Unit>,
            onVehicleRemoved: Callback1<Vehicle, Unit>,
            onVehicleChanged: Callback1<Vehicle, Unit>,
            interval: Double = 1.0,
            type: Vehicle.ServiceType = Vehicle.ServiceType.PERSONAL
    ): Observable

    /**
     * Checks whether a BLE connection is currently established
     *
     * @return `true` if connected, else `false`
     */
    val isBleConnected: Boolean

    /**
     * Observes the BLE connection state
     *
     * @param onChange Callback when there is a change in the connection state
     *
     */
    fun observeBleConnection(onChange: Callback1<Boolean, Unit>)

    /**
     * Retrieves the current pricing information for the vehicle
     *
     * @param vehicle The vehicle for which pricing is to be retrieved
     *
     * @return The request for the call
     */
    fun getVehiclePricing(
            vehicle: Vehicle,
            onError: Callback<Error>,
            onSuccess: Callback1<PricingInfo, Unit>
    ): Request

    /**
     * Retrieves the stations for the given location, market and time range.
     *
     * @param stationId The ID of the station you want to search near
     * @param complete Callback that provides the list of stations
     *
     * @return The request for the call
     */
    fun getStations(
            lat: String,
            lng: String,
            stationId: String,
            marketId: Long?,
            startTime: Date,
            endTime: Date,
            mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
            includeEmptyVehicleType: Boolean = false,
            onError: Callback<Error>,
            complete: Callback1<List<Station>, Unit>
    ): Request

    /**
     * Retrieves the vehicle type timeline for the station and time range
     *
     * @param stationId: Id of the station
     * @param startTime: Start Time of Rental/Ride
     * @param endTime: End Time of Rental/Ride
     * @param vehicleTypeId: Id of the vehicle type
     * @param serviceId: Id of the service the vehicle type belongs to
     * @return The request for the call
     */
    fun getVehicleTypeTimeLine(
            stationId: String,
            startTime: Date,
            endTime: Date,
            vehicleTypeId: String,
            serviceId: String,
            includeEmpty: Boolean,
            onError: Callback<Error>,
            obtained: Callback1<VehicleTypeTimeLine, Unit>): Request

    /**
     * Fetch Station object by ID
     *
     * @param stationId ID of the station
     * @return The request for the call
     */
    fun getStation(stationId: String, onError: Callback<Error>, obtained: Callback1<Station, Unit>): Request

    /**
     * Retrieves the currently ongoing rental of the authenticated user
     *
     * @return The request for the call
     */
    fun getRental(onError: Callback<Error>, onSuccess: Callback1<Rental?, Unit>): Request

    /**
     * Sends a request to unlock the specified vehicle.
     * The vehicle may be locked again by calling [lockVehicle].
     *
     * @param vehicle The [Vehicle] to unlock
     * @param force `true` if the unlocking should be forced; else `false`
     *
     */
    fun unlockVehicle(
            vehicle: Vehicle,
            force: Boolean,
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Sends a request to lock the specified vehicle.
     *
     * @param vehicle The [Vehicle] to lock
     *
     */
    fun lockVehicle(
            vehicle: Vehicle,
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Refreshes the vehicle pricing.
     */
    fun refreshPricing(
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Creates a new rental for the given vehicle.
     *
     * @param vehicle The [Vehicle] to rent
     *
     */
    fun createRental(
            vehicle: Vehicle,
            stripeCustomerToken: String,
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Creates a new rental for the given vehicle, profile mode and profile.
     *
     * @param vehicle The [Vehicle] to rent
     *
     */
    fun createRental(
            vehicle: Vehicle,
            stripeCustomerToken: String,
            mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
            profileId: String? = null,
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Requests an instant rental with the [vehicle].
     *
     * @param vehicle The [Vehicle] to rent
     *
     */
    fun createInstantRental(
            vehicle: Vehicle,
            stripeCustomerToken: String,
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Requests an instant rental with the [vehicle], profile mode and profile.
     *
     * @param vehicle The [Vehicle] to rent
     *
     */
    fun createInstantRental(
            vehicle: Vehicle,
            stripeCustomerToken: String,
            mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
            profileId: String? = null,
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Ends the given rental.
     *
     * @param rental: Rental Object
     *
     */
    fun endRental(
            rental: Rental,
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Whether ending the rental should be enabled.
     */
    val shouldEnableEndRental: Boolean

    /**
     * Cancels the given rental.
     *
     * @param rental: Rental Object
     *
     */
    fun cancelRental(
            rental: Rental,
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Request for rating the given [rental] with [rating].
     *
     * @param rental: Rental Object
     * @param rating: Rating value
     * @param comment: User can add comment related to the ride
     * @param reasons: Rating reasons selected by the user
     * @return Request for the call
     */
    fun rateRental(
            rental: Rental,
            rating: Int,
            comment: String?,
            reasons: List<RatingReason>,
            onError: Callback<Error>,
            onSuccess: Callback1<Unit, Unit>): Request

    /**
     * This method provides all the available rating reasons for the current user
     */
    fun getRatingReasons(onError: Callback<Error>, onSuccess: Callback1<List<RatingReason>, Unit>): Request

    /**
     * This method returns the service regions for the services initialized in the Carsharing SDK.
     */
    fun getServiceRegions(onError: Callback<Error>, onSuccess: Callback1<List<ServiceRegion>, Unit>): Request

    /**
     * This method returns the service regions for the given rental.
     */
    fun getServiceRegions(rental: Rental, onError: Callback<Error>, onSuccess: Callback1<List<ServiceRegion>, Unit>): Request

    /**
     * Fetch Station Access Code
     *
     * @param stationId ID of the station
     * @return The request for the call
     */
    fun getStationAccessCode(stationId: String, onError: Callback<Error>, onSuccess: Callback1<String, Unit>): Request

    /**
     * Fetch Existing Scheduled Rental
     * @param tripActivity: Trip Activity object for the Rental/Ride
     * @return The request for the call
     */
    fun getScheduledRental(tripActivity: TripActivity, onError: Callback<Error>, onSuccess: Callback1<ScheduledRental, Unit>): Request

    /**
     * Fetch Existing Scheduled Rental
     * @param requestId: Request ID for the Rental/Ride
     * @param onError: Callback in case of Error
     * @param onSuccess: Callback in case of Success, fetched Scheduled Rental
     * @return The request for the call
     */
    fun getScheduledRentalByRequestID(requestId: Long, onError: Callback<Error>, onSuccess: Callback1<ScheduledRental, Unit>): Request

    /**
     * Gets the estimated price for the scheduled rental
     *
     * @param request: Scheduled rental request
     * @param onError: Callback in case of Error
     * @param onSuccess: Callback in case of Success
     *
     * @return: Request to Perform Task
     */
    fun getScheduledRentalEstimate(request: ScheduledRentalRequest, onError: Callback<Error>, onSuccess: Callback1<Price, Unit>): Request

    /**
     *
     * This method should be called to retrieve cancellation fees
     * for an existing scheduled rental.
     *
     * @param requestId: Request ID of the Scheduled Rental for which cancellation fees are to be retrieved
     * @param onError: Callback in case of Error
     * @param onSuccess: Callback in case of Success, cancellationFees
     *
     * @return: Request of the Task, underlying asynchronous operation
     */
    fun getScheduledRentalCancellationFees(requestId: Long,
                                           onError: Callback<Error>,
                                           onSuccess: Callback1<CancellationFees, Unit>): Request

    /**
     * Creates a new Scheduled Rental
     *
     * @param request: Scheduled rental request object
     * @param onError: Callback in case of Error
     * @param onSuccess: Callback in case of Success, Scheduled Rental
     */
    fun createScheduledRental(
            request: ScheduledRentalRequest,
            onError: Callback<Error>,
            onSuccess: Callback1<ScheduledRental, Unit>): Request

    /**
     * Cancels the scheduled rental using rental object
     *
     * @param scheduledRental: Scheduled Rental object
     * @param onError: Callback in case of Error
     * @param onSuccess: Callback in case of Success
     */
    fun cancelScheduledRental(scheduledRental: ScheduledRental,
                              onError: Callback<Error>,
                              onSuccess: Action<Unit>): Request

    /**
     * Updates the scheduled rental
     *
     * @param stationId: Station ID
     * @param request: Update request for the scheduled rental
     * @param onError: Callback in case of Error
     * @param onSuccess: Callback in case of Success
     */
    fun updateScheduledRental(
            stationId: String,
            request: UpdateScheduledRentalRequest,
            onError: Callback<Error>,
            onSuccess: Callback1<ScheduledRental, Unit>): Request

    /**
     * Retrieves the current pricing information for the vehicle, with respect to a user's profile
     * @param vehicle The vehicle for which pricing is to be retrieved
     * @param mode profile mode
     * @return The request for the call
     */
    fun getVehiclePricing(
            vehicle: Vehicle,
            mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
            onError: Callback<Error>,
            onSuccess: Callback1<PricingInfo, Unit>
    ): Request

    /**
     * Sends a vehicle condition report.
     *
     * @param vehicleConditionReport describes the condition which is being reported by the user.
     * @return The request for the call.
     */
    fun reportVehicleCondition(vehicleConditionReport: VehicleConditionReport,
                               onError: Callback<Error>,
                               onSuccess: Action<Unit>): Request

    /**
     * Retrieves the vehicle condition details for the vehicle
     * @param vehicleId Id of the vehicle
     * @return The request for the call
     */
    fun getVehicleConditions(vehicleId: Long,
                             onError: Callback<Error>,
                             onSuccess: Callback1<VehicleConditionDetails, Unit>): Request

    /**
     * Retrieves the documents of the vehicle
     *
     * @param vehicleId is the value of the vehicle ID of documents to retrieve
     * @param type defines what document type should be retrieved, the default is insurance documents, type [VehicleDocument.VehicleDocumentType]
     * @return The request for the call
     */
    fun getVehicleDocuments(vehicleId: Long,
                            type: VehicleDocument.VehicleDocumentType =  VehicleDocument.VehicleDocumentType.INSURANCE,
                            onError: Callback<Error>,
                            onSuccess: Callback1<List<VehicleDocument>, Unit>): Request
    /**
     * Send vehicle damage report
     *
     * @param vehicle: Vehicle
     * @param damages: A dictionary mapping locations to their respective damage types
     */
    fun createVehicleTorreTix(vehicle: Vehicle,
                                  damages: Map<DamageInfo.Location, DamageInfo.Type>,
                                  onError: Callback<Error>,
                                  onSuccess: Action<Unit>): Request

    /**
     * Lists vehicle damage reports
     *
     * @param vehicle: Vehicle object
     * @return The request for the call
     */
    fun getDamageReports(
            vehicle: Vehicle,
            onError: Callback<Error>,
            onSuccess: Callback1<List<DamageInfo.Report>, Unit>): Request

    /**
     * Get damage type info
     *
     * @param vehicle: Vehicle object
     */
    fun getDamageInformation(vehicle: Vehicle,
                             onError: Callback<Error>,
                             onSuccess: Callback1<DamageInfo, Unit>): Request

    /**
     * Get damage locations
     *
     * @param vehicle: Vehicle object
     */
    fun getDamageLocations(vehicle: Vehicle,
                           onError: Callback<Error>,
                           onSuccess: Callback1<Paginated<DamageInfo.Location>, Unit>): Request

    /**
     * Get damage types
     *
     * @param vehicle: Vehicle object
     */
    fun getDamageTypes(vehicle: Vehicle,
                       onError: Callback<Error>,
                       onSuccess: Callback1<Paginated<DamageInfo.Type>, Unit>): Request

    /**
     * Gets the available vehicle add-ons
     *
     * @param onError: Callback in case of Error
     * @param onSuccess: Callback in case of Success
     */
    fun getAvailableAddOns(vehicleTypeId: String,
                           serviceId: String,
                           startTime: Date,
                           endTime: Date,
                           stationId: String,
                           onError: Callback<Error>,
                           onSuccess: Callback1<List<AddOn>, Unit>): Request

    /**
     * Get possible start dates
     */
    fun getAvailableStartDates(vehicleTypeId: Long,
                               onError: Callback<Error>,
                               onSuccess: Callback1<List<Date>, Unit>): Request

    /**
     * Get possible start dates
     */
    fun getAvailableStartDates(stationId: String,
                               onError: Callback<Error>,
                               onSuccess: Callback1<List<Date>, Unit>): Request

    /**
     * Get possible start dates
     */
    fun getAvailableStartDates(stationId: String,
                               mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
                               onError: Callback<Error>,
                               onSuccess: Callback1<List<Date>, Unit>): Request

    /**
     * Get possible start times
     */
    fun getAvailableStartTimes(vehicleTypeId: Long,
                               endTime: Date,
                               onError: Callback<Error>,
                               onSuccess: Callback1<List<Date>, Unit>): Request

    /**
     * Get possible start times
     */
    fun getAvailableStartTimes(stationId: String,
                               endTime: Date,
                               onError: Callback<Error>,
                               onSuccess: Callback1<List<Date>, Unit>): Request

    /**
     * Get possible start times
     */
    fun getAvailableStartTimes(stationId: String,
                               endTime: Date,
                               mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
                               onError: Callback<Error>,
                               onSuccess: Callback1<List<Date>, Unit>): Request

    /**
     * Get possible end dates
     */
    fun getAvailableEndDates(vehicleTypeId: Long,
                             startTime: Date,
                             onError: Callback<Error>,
                             onSuccess: Callback1<List<Date>, Unit>): Request

    /**
     * Get possible end dates
     */
    fun getAvailableEndDates(stationId: String,
                             startTime: Date,
                             onError: Callback<Error>,
                             onSuccess: Callback1<List<Date>, Unit>): Request

    /**
     * Get possible end dates
     */
    fun getAvailableEndDates(stationId: String,
                             startTime: Date,
                             mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
                             onError: Callback<Error>,
                             onSuccess: Callback1<List<Date>, Unit>): Request
    /**
     * Get possible end times
     */
    fun getAvailableEndTimes(vehicleTypeId: Long,
                             startTime: Date,
                             endTime: Date,
                             onError: Callback<Error>,
                             onSuccess: Callback1<List<Date>, Unit>): Request

    /**
     * Get possible end times
     */
    fun getAvailableEndTimes(stationId: String,
                             startTime: Date,
                             endTime: Date,
                             onError: Callback<Error>,
                             onSuccess: Callback1<List<Date>, Unit>): Request

    /**
     * Get possible end times
     */
    fun getAvailableEndTimes(stationId: String,
                             startTime: Date,
                             endTime: Date,
                             mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
                             onError: Callback<Error>,
                             onSuccess: Callback1<List<Date>, Unit>): Request
    /**
     * Get available vehicle types
     */
    fun getAvailableVehicleTypes(
            stationId: String,
            startTime: Date,
            endTime: Date,
            onError: Callback<Error>,
            onSuccess: Callback1<List<AvailableVehicleTypeDetail>, Unit>): Request

    /**
     * Get available vehicle types
     */
    fun getAvailableVehicleTypes(
            stationId: String,
            startTime: Date,
            endTime: Date,
            mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
            onError: Callback<Error>,
            onSuccess: Callback1<List<AvailableVehicleTypeDetail>, Unit>): Request

    /**
     * Fetch multi-day pricing packages
     *
     * @param vehicle: Vehicle
     */
    fun getMultiDayPricingPackages(
            vehicle: Vehicle,
            onError: Callback<Error>,
            onSuccess: Callback1<List<MultiDayPricingPackage>, Unit>): Request

    /**
     * Creates a multi-day rental
     */
    fun createMultiDayRental(
            vehicle: Vehicle,
            addOnId: Double,
            onError: Callback<Error>,
            onSuccess: Callback1<ScheduledRental, Unit>): Request

    /**
     * Get fuel cards
     */
    fun getFuelCards(customerId: Long, onError: Callback<Error>, onSuccess: Callback1<List<FuelCard>, Unit>): Request

    /**
     * Get the final multi-day price
     */
    fun getFinalMultiDayPrice(
            totalPrice: Double,
            vehicle: Vehicle,
            onError: Callback<Error>,
            onSuccess: Callback1<AvailableVehicleTypeDetail, Unit>): Request

    /**
     * Fetch the facilities
     */
    fun getFacilities(onError: Callback<Error>, onSuccess: Callback1<List<Facility>, Unit>): Request

    /**
     * Send feedback for a facility
     */
    fun sendFacilityFeedback(
            comment: String,
            rating: Boolean,
            rentalId: Long?,
            customerId: Long,
            facilityId: Long,
            onError: Callback<Error>,
            complete: Callback1<FacilityFeedback, Unit>): Request

    /**
     * Fetch the facilities access using QR Code
     */
    fun getFacilitiesQR(token: String,
                        customerId: Long,
                        onError: Callback<Error>,
                        onSuccess: Callback1<FacilityAccess, Unit>): Request

    /**
     * Revokes facilities access using QR Code
     */
    fun revokeFacilitiesAccess(token: String,
                               onError: Callback<Error>,
                               onSuccess: Action<Unit>): Request
    
    /**
     * Fetches the Vehicle Marker URL
     * @param vehicleId Vehicle ID for which the Marker URL is fetched
     * @return URL for the Vehicle Marker
     */
    fun getVehicleMarkerUrl(vehicleId: Long) : VehicleMarkerUrl?

    /*
     * Fetches the list of vehicle types
     * @param onError: Callback in case of Error
     * @param onSuccess: Callback in case of Success
     */
    fun getVehicleTypes(onError: Callback<Error>, onSuccess: Callback1<List<VehicleType>, Unit>): Request

    /**
     * Returns the text for the given location feedback
    */
    fun getLocationFeedbackString(locationFeedback: String): String?

    /**
     * Sends location feedback
     *
     * @param locationId: Location ID
     * @param onError: Callback in case of Error
     * @param onSuccess: Callback in case of Success
     */
    fun sendLocationFeedback(
            locationId: Long,
            locationFeedback: String,
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Get scheduled rental extension price
     *
     * @param stationId             The station Id against which the rental update is to be processed.
     * @param endTime               End Date of the Rental that we need to modify.
     * @param onSuccess             Callback of type ScheduledRentalPricingDetails.
     */
    fun getScheduledRentalExtensionPrice(
            stationId: String,
            endTime: Date,
            onError: Callback<Error>,
            onSuccess: Callback1<ScheduledRentalPricingDetails, Unit>): Request

    /**
     * Extends an ongoing Scheduled Rental
     *
     * @param stationId             Id of the station in which the rental extension belongs.
     * @param endTime               Date upto which the ongoing rental is to be extended.
     * @param onSuccess             Callback with the extended scheduled rental.
     */
    fun extendScheduledRental(
            stationId: String,
            endTime: Date,
            onError: Callback<Error>,
            onSuccess: Callback1<ScheduledRental, Unit>): Request

    /**
     * Get maximum rental extension details
     *
     * @param stationId Id of the station in which the rental extension belongs.
     * @return The request for the call
     */
    fun getMaxRentalExtensionDetails(
            stationId: String,
            onError: Callback<Error>,
            onSuccess: Callback1<MaxRentalExtensionDetails, Unit>): Request

    /**
     * Get date time details
     *
     * @param complete Success callback [ScheduledRentalDateTimeDetails] is returned.
     */
    fun getScheduledRentalDateTimeDetails(
            marketId: Long?,
            stationId: String,
            preferredTimezone: String,
            mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
            onError: Callback<Error>,
            complete: Callback1<ScheduledRentalDateTimeDetails, Unit>): Request

    /**
     * Attempts to update the status of the Vehicle Door
     *
     * @param token Verification token
     * @param doorLatchStatus Status of the Door Latch
     * @param onError: Callback in case of Error
     * @param onSuccess: Success callback
     */
    fun updateDoorStatus(
            token: String,
            doorLatchStatus: Operation,
            onError: Callback<Error>,
            onSuccess: Action<Unit>): Request

    /**
     * Holds the single shared Carsharing object that instance hands out. Creating the object here
     * is separate from the initialize(...) methods above: create only builds it and calls none of
     * them.
     */
    companion object {

        /**
         * Stays null until create has run at least once, and only create sets it. While it is
         * null, instance throws rather than returning null, so callers never have to check for
         * null.
         */
        private var internalInstance: Carsharing? = null

        /**
         * Each call builds a new CarsharingImpl and replaces the held instance, so a reference
         * taken earlier from instance keeps pointing at the previous object. Being internal, it
         * can only be called from inside this module; outside callers can only read instance.
         */
        internal fun create(lordedex: LordedexImpl, createAsyncRequestFactory: CreateAsyncRequestFactory,
                            analyticsHandler: AnalyticsHandler) {
            // The lordedex object, the request factory and the analytics handler are passed to the
            // new object exactly as received.
            internalInstance = CarsharingImpl(lordedex, createAsyncRequestFactory, analyticsHandler)
        }

        /**
         * Retrieves the instance of the Carsharing class.
         *
         * @return The instance of the Carsharing class
         * @throws IllegalStateException when instance is not created
         */
        fun getInstance(): Carsharing = internalInstance
                    ?: throw IllegalStateException("Carsharing object does not exist; carsharing used in non-carsharing context")
    }
}
