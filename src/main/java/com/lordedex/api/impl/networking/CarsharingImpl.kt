package com.lordedex.api.impl.networking

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.impl.toRequest
import com.lordedex.api.impl.cache.condition.VehicleConditionDetails
import com.lordedex.api.impl.cache.condition.VehicleConditionSyncHelper
import com.lordedex.api.impl.enums.mapToHardwareSDKVendor
import com.lordedex.api.impl.events.firebase.VehicleObservableCallbacks
import com.lordedex.api.impl.networking.repository.FacilitiesRepository
import com.lordedex.api.impl.networking.repository.RentalRepository
import com.lordedex.api.impl.networking.repository.ScheduledRentalRepository
import com.lordedex.api.impl.networking.repository.ServiceRegionRepository
import com.lordedex.api.impl.networking.repository.VehicleRepository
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
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Request
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.utils.filterOnDemandPickupServices

import com.lordedex.hardwaresdk.core.enums.Operation

import java.util.Date

/**
 * Every repository defaults to one built from the same lordedexImpl and analyticsHandler. Those
 * that also take createAsyncRequestFactory get the same factory, and the rental repository also
 * receives lordedexImpl.endRentalWithoutNetworkCache. Passing a repository in replaces the
 * default.
 */
internal open class CarsharingImpl constructor(
    val lordedexImpl: LordedexImpl,
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    analyticsHandler: AnalyticsHandler,
    private val scheduledRentalRepository: ScheduledRentalRepository = ScheduledRentalRepository(
        lordedexImpl,
        createAsyncRequestFactory,
        analyticsHandler
    ),
    private val facilitiesRepository: FacilitiesRepository = FacilitiesRepository(
        lordedexImpl,
        analyticsHandler
    ),
    private val serviceRegionRepository: ServiceRegionRepository = ServiceRegionRepository(
        lordedexImpl,
        analyticsHandler
    ),
    private val vehicleRepository: VehicleRepository = VehicleRepository(
        lordedexImpl,
        createAsyncRequestFactory,
        analyticsHandler
    ),
    private val rentalRepository: RentalRepository = RentalRepository(
        lordedexImpl,
        createAsyncRequestFactory,
        analyticsHandler,
        lordedexImpl.endRentalWithoutNetworkCache
    )
) : NetworkingBaseImpl<RetrofitCalls>(RetrofitCalls::class.java, lordedexImpl.retrofitClient, analyticsHandler), Carsharing {

    /**
     * This is the backing set for carsharingServices. In this class only initialize(services)
     * changes it, clearing it and refilling it.
     */
    private val services = mutableSetOf<Service>()

    init {
        // This runs at construction, before any method of this instance can be called. The sync
        // helper receives this instance's vehicleRepository.
        VehicleConditionSyncHelper.initialize(vehicleRepository)
    }

    /**
     * Canceling a rental expecting a success.
     *
     * @param rental Rental passed to the backend cancel the rental.
     * @param catch Receives Error if there is one.
     * @param complete Called when the rental is cancelled.
     */
    override fun cancelRental(rental: Rental, catch: Callback<Error>, complete: Action<Unit>) = rentalRepository.cancelRental(this, rental, catch, complete)

    /**
     * Cancels a scheduled rental.
     *
     * @param scheduledRental The scheduled rental to be cancelled
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Called when the scheduled rental is cancelled
     */
    override fun cancelScheduledRental(scheduledRental: ScheduledRental, catch: Callback<Error>, complete: Action<Unit>): Request = scheduledRentalRepository.cancelScheduledRental(scheduledRental, catch, complete)

    /**
     * Creates an instant rental in the backend based on the available vehicle given for the
     * location passed in the arguments.
     *
     * @param vehicle The vehicle that will be used to start the rental.
     * @param stationId The station being used for the rental.
     * @param catch Receives Error if there is one.
     * @param complete Called when the rental is created.
     */
    override fun createInstantRental(vehicle: Vehicle, stationId: String, catch: Callback<Error>, complete: Action<Unit>) = rentalRepository.createInstantRental(this, vehicle, stationId, Customer.ProfileMode.PERSONAL, null, catch, complete)

    /**
     * Creates a multi-day rental for the given vehicle.
     *
     * @param vehicle Vehicle selected for the rental
     * @param days count of days for the rental
     * @param catch optional completion to take the optional !Error if the operation fails.
     * @param complete optional completion receiving the created ScheduledRental
     */
    override fun createMultiDayRental(vehicle: Vehicle, days: Double, catch: Callback<Error>, complete: Callback1<ScheduledRental, Unit>): Request {
        // toList takes a snapshot of the stored services, and only those passing
        // filterOnDemandPickupServices are sent. Before initialize(services) has run, this list is
        // empty.
        val services = filterOnDemandPickupServices(carsharingServices.toList())
        return rentalRepository.createMultiDayRental(this, vehicle, days, services, catch, complete)
    }

    /**
     * Creates a rental in the backend based on the available vehicle for the location passed in
     * the arguments.
     *
     * @param vehicle The vehicle that will be used for the rental.
     * @param stationId The station being used for the rental.
     * @param catch Receives Error if there is one.
     * @param complete Called when the rental is created.
     */
    override fun createRental(vehicle: Vehicle, stationId: String, catch: Callback<Error>, complete: Action<Unit>) = rentalRepository.createRental(this, vehicle, stationId, Customer.ProfileMode.PERSONAL, null, catch, complete)

    /**
     * Creates a scheduled rental for a specific vehicle and station.
     *
     * @param scheduledRentalRequest The details of scheduled ScheduledRentalRequest to be created
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Optional scheduledRentalDetails created
     */
    override fun createScheduledRental(scheduledRentalRequest: ScheduledRentalRequest, catch: Callback<Error>, complete: Callback1<ScheduledRental, Unit>): Request = scheduledRentalRepository.createScheduledRental(scheduledRentalRequest, catch, complete)

    override fun createVehicleTorreTix(
        vehicle: Vehicle,
        damageLocationToDamageTypes: Map<DamageInfo.Location, DamageInfo.Type>,
        catch: Callback<Error>,
        complete: Action<Unit>
    ) = vehicleRepository.createVehicleTorreTix(vehicle.id, damageLocationToDamageTypes, catch, complete)

    /**
     * Sends a post request to the backend to end the rental that was passed as an argument.
     *
     * @param rental The rental that we need to end.
     * @param catch Receives Error if there is one.
     * @param complete Called when the rental is ended.
     */
    override fun endRental(rental: Rental, catch: Callback<Error>, complete: Action<Unit>): Request = rentalRepository.endRental(this, rental, catch, complete)

    /**
     * This is the same repository call as lockVehicle, except the last argument is true here where
     * lockVehicle passes false.
     */
    internal fun endRentalLock(vehicle: Vehicle, catch: Callback<Error>, complete: Action<Unit>): Request = vehicleRepository.lockVehicle(
        vehicle,
        catch,
        complete,
        true
    )

    /**
     * isInstantRental defaults to false, so a caller waiting on an instant rental must pass true
     * explicitly.
     */
    internal fun executeRentalRequestAndWaitForObservableResponse(
        condition: Callback1<Rental?, Boolean>,
        catch: Callback<Error>,
        complete: Action<Unit>,
        isInstantRental: Boolean = false
    ) {
        // this is passed so the repository works against this instance.
        rentalRepository.executeRentalRequestAndWaitForObservableResponse(this, condition, catch, complete, isInstantRental)
    }

    /**
     * ExtendScheduledRental extends scheduled rental based on the endTime
     * @param scheduledRentalId The scheduledrentalId for which rental is to be extended
     * @param endTime The updated endtime for the scheduled rental extension
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Optional scheduledRentalDetails created
     */
    override fun extendScheduledRental(
        scheduledRentalId: String,
        endTime: Date,
        catch: Callback<Error>,
        complete: Callback1<ScheduledRental, Unit>
    ): Request {
        // Only endTime is set on the request, and every other field keeps its default. Extending
        // is therefore an update of the end time through updateScheduledRental.
        val scheduledRentalRequest = UpdateScheduledRentalRequest(
            endTime = endTime
        )
        // This shares its path with updateScheduledRental, so both go through the same repository
        // request.
        return scheduledRentalRepository.updateScheduledRental(
            scheduledRentalId,
            scheduledRentalRequest,
            catch,
            complete
        )
    }

    override fun getAvailableAddOns(
        vehicleTypeId: String,
        serviceId: String,
        startTime: Date,
        endTime: Date,
        stationId: String,
        catch: Callback<Error>,
        complete: Callback1<List<AddOn>, Unit>
    ): Request {
        return scheduledRentalRepository.getAvailableAddons(
            vehicleTypeId,
            serviceId,
            startTime,
            endTime,
            stationId,
            catch,
            complete
        )
    }

    /**
     * Fetch available end dates based on market Id and chosen start time for the scheduled rental.
     *
     * @param marketId The particular marketID for which end dates to be fetched.
     * @param startTime Given start date time for the scheduled rental.
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the available end dates
     */
    @Deprecated(
        message = "This is deprecated. Use getScheduledRentalDateTimeDetails() extension function to get data from ScheduledRentalDateTimeDetails"

    )
    /**
     * This is the market-based variant. The station-based getAvailableEndDates overloads further
     * down are not deprecated.
     */
    override fun getAvailableEndDates(marketId: Long, startTime: Date, catch: Callback<Error>, complete: Callback1<List<Date>, Unit>): Request = scheduledRentalRepository.getAvailableEndDates(marketId, startTime, catch, complete)

    /**
     * Fetch available end times based on market Id and chosen start time and end date for the scheduled rental.
     *
     * @param marketId The particular marketID for which end times to be fetched.
     * @param startTime Given start date time for the scheduled rental.
     * @param endDate Given end date for the scheduled rental.
     * @param complete Receives the available end times
     */
    @Deprecated(
        message = "This is deprecated. Use getScheduledRentalDateTimeDetails() extension function to get data from ScheduledRentalDateTimeDetails"

    )
    override fun getAvailableEndTimes(marketId: Long, startTime: Date, endDate: Date, catch: Callback<Error>, complete: Callback1<List<Date>, Unit>): Request = scheduledRentalRepository.getAvailableEndTimes(marketId, startTime, endDate, catch, complete)

    /**
     * Fetch available start dates based on the market Id for the scheduled rental.
     *
     * @param marketId The particular marketID for which start dates to be fetched.
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the available start dates
     */
    @Deprecated(
        message = "This is deprecated. Use getScheduledRentalDateTimeDetails() extension function to get data from ScheduledRentalDateTimeDetails"

    )
    override fun getAvailableStartDates(marketId: Long, catch: Callback<Error>, complete: Callback1<List<Date>, Unit>): Request = scheduledRentalRepository.getAvailableStartDates(marketId, catch, complete)

    /**
     * Fetch available start times based on the market Id for the scheduled rental.
     *
     * @param marketId The particular marketID for which start times to be fetched.
     * @param startDate Given start date for the scheduled rental.
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the available start times
     */
    @Deprecated(
        message = "This is deprecated. Use getScheduledRentalDateTimeDetails() extension function to get data from ScheduledRentalDateTimeDetails"

    )
    override fun getAvailableStartTimes(marketId: Long, startDate: Date, catch: Callback<Error>, complete: Callback1<List<Date>, Unit>): Request = scheduledRentalRepository.getAvailableStartTimes(marketId, startDate, catch, complete)

    /**
     * Fetch available vehicle types based on startDate and endDate.
     * Handles both the scenarios of On-Demand & Scheduled Rental
     * @param stationId The particular station for which the rental request to be sent
     * @param startDate Given startDate for the rental
     * @param endDate Given endDate for the rental
     */
    override fun getAvailableVehicleTypes(
        stationId: String,
        startDate: Date,
        endDate: Date,
        catch: Callback<Error>,
        complete: Callback1<List<AvailableVehicleTypeDetail>, Unit>
    ): Request = vehicleRepository.getAvailableVehicleTypes(
        stationId,
        startDate,
        endDate,
        Customer.ProfileMode.PERSONAL,
        catch,
        complete
    )

    /**
     * The services that are fetched from the server and also the services that were fetched from
     * offline cache.
     *
     * @return returns the set of services that are currently carsharing services or former carsharing services
     *  (if you lost internet connectivity).
     */
    override val carsharingServices: Set<Service>
        get() = services

    /**
     * Fetch damage details for a particular vehicle.
     *
     * @param vehicle a vehicle
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the DamageInfo
     */
    override fun getDamageInformation(vehicle: Vehicle, catch: Callback<Error>, complete: Callback1<DamageInfo, Unit>): Request = vehicleRepository.getDamageInformation(
        vehicle.id,
        lordedexImpl.getRental()?.id,
        catch,
        complete,
        NetworkAdapter.isOnline()
    )

    /**
     * Fetch paginated damage locations.
     *
     * @param vehicle a vehicle
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Paginated DamageInfo
     */
    override fun getDamageLocations(vehicle: Vehicle, catch: Callback<Error>, complete: Callback1<Paginated<DamageInfo.Location>, Unit>): Request = vehicleRepository.getDamageLocations(catch, complete)

    /**
     * Fetch damage reports for a particular vehicle.
     *
     * @param vehicle a vehicle
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the list of damage reports
     */
    override fun getDamageReports(vehicle: Vehicle, catch: Callback<Error>, complete: Callback1<List<DamageInfo.Report>, Unit>): Request = vehicleRepository.getDamageReports(vehicle.id, catch, complete)

    /**
     * Fetch a paginated damage types
     *
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Paginated DamageInfo
     */
    override fun getDamageTypes(vehicle: Vehicle, catch: Callback<Error>, complete: Callback1<Paginated<DamageInfo.Type>, Unit>): Request = vehicleRepository.getDamageTypes(catch, complete)

    /**
     * Returns facilities of a market.
     */
    override fun getFacilities(catch: Callback<Error>, complete: Callback1<List<Facility>, Unit>) = facilitiesRepository.getFacilities(catch, complete)

    /**
     * Returns the QR corresponding to the facilities of a market.
     *
     * @param vin: Vehicle's VIN.
     * @param facilityId: Facility's ID of the facility of which the QR is to be returned.
     */
    override fun getFacilitiesQR(vin: String, facilityId: Long, catch: Callback<Error>, complete: Callback1<FacilityAccess, Unit>): Request = facilitiesRepository.getFacilitiesQR(vin, facilityId, catch, complete)

    /**
     * Fetch final calculated price for a multiclass vehicle for days rented
     *
     * @param days count of days for the rental
     * @param vehicle multiclass vehicle for which fare is calculated
     * @param catch Receives Error if there is one.
     * @param complete Receives calculated fare for given multiclass vehicle
     */
    override fun getFinalMultiDayPrice(days: Double, vehicle: Vehicle, catch: Callback<Error>, complete: Callback1<AvailableVehicleTypeDetail, Unit>): Request {
        // This filters the same snapshot as createMultiDayRental, so the price is computed against
        // the same services a multi-day rental would use.
        val services = filterOnDemandPickupServices(carsharingServices.toList())
        return vehicleRepository.fetchFinalMultiDayPrice(days, vehicle, services, catch, complete)
    }

    /**
     * Get fuel cards associated with a particular vehicle. This method will attempt to get fuel card
     * details from the cached driving vehicle in case the rental is in progress and the network is
     * offline. Else, the API call will be made to the server to fetch the fuel cards
     *
     * @param vehicleId vehicle id
     * @param catch singleton to handle the error
     * @param complete singleton of fuel cards list to return
     * @see FuelCard
     */
    override fun getFuelCards(
        vehicleId: Long,
        catch: Callback<Error>,
        complete: Callback1<List<FuelCard>, Unit>
    ): Request {
        // Offline, fuel cards come from the vehicle of the current rental, but only when its id
        // equals vehicleId. This path completes at once, never calls catch and returns a
        // DummyRequest. In every other case, including offline with no rental or a different
        // vehicle, the repository request is made.
        if (!NetworkAdapter.isOnline()) {
            lordedexImpl.getRental()?.vehicle?.run {
                if (id == vehicleId) {
                    complete(fuelCards.orEmpty())
                    return DummyRequest()
                }
            }
        }
        return vehicleRepository.getFuelCards(vehicleId, catch, complete)
    }

    /**
     * Get Location feedback url
     * @param locationFeedback: Type of location feedback
     */
    override fun getLocationFeedbackString(locationFeedback: String): String? =
        facilitiesRepository.getLocationFeedbackString(locationFeedback)

    /**
     * Retrieves max rental extension details for a given scheduled rental and
     * current time
     *
     * @param scheduledRentalId Id of the scheduled rental
     * @param catch Error if any
     * @param complete MaxRentalExtensionDetails
     */
    override fun getMaxRentalExtensionDetails(
        scheduledRentalId: String,
        catch: Callback<Error>,
        complete: Callback1<MaxRentalExtensionDetails, Unit>
    ) =
        scheduledRentalRepository.getMaxRentalExtensionDetails(
            scheduledRentalId,
            catch,
            complete
        )

    /**
     * Fetching all available pricing packages for the given multiclass vehicle
     *
     * @param vehicle multiclass vehicle for which pricing packages are fetched
     * @param catch Receives Error if there is one.
     */
    override fun getMultiDayPricingPackages(vehicle: Vehicle, catch: Callback<Error>, complete: Callback1<List<MultiDayPricingPackage>, Unit>): Request {
        // This uses the same filtered snapshot as createMultiDayRental and getFinalMultiDayPrice,
        // so packages, price and rental all see one set of services.
        val services = filterOnDemandPickupServices(carsharingServices.toList())
        return vehicleRepository.getMultiDayPricingPackages(vehicle, services, catch, complete)
    }

    /**
     * Sends the request to the Backend to get all rating reasons when user rates the rental.
     *
     * @param catch Receives Error if there is one.
     */
    override fun getRatingReasons(catch: Callback<Error>, complete: Callback1<List<RatingReason>, Unit>): Request = rentalRepository.getRatingReasons(catch, complete)

    /**
     * Gets rental that is currently being rented, this will also include "driving rentals".
     *
     * @param catch Receives Error if there is one.
     * @param complete Receives optional Rental object.
     */
    override fun getRental(catch: Callback<Error>, complete: Callback1<Rental?, Unit>) = rentalRepository.getRental(catch, complete)

    /**
     * Gets ScheduledRental details for the given trip activity
     *
     * @param tripActivity trip activity of a scheduled rental
     * @param catch Receives catch if exception
     * @param complete Receives scheduled rental
     */
    override fun getScheduledRental(tripActivity: TripActivity, catch: Callback<Error>, complete: Callback1<ScheduledRental, Unit>): Request = scheduledRentalRepository.getScheduledRental(tripActivity, catch, complete)

    /**
     * To fetch scheduledRental details for the given requestID
     * @param requestId request id of a particular rental
     * @param complete Receives the ScheduledRental object based on the given parameters.
     */
    override fun getScheduledRentalByRequestID(requestId: Long, catch: Callback<Error>, complete: Callback1<ScheduledRental, Unit>): Request {
        return scheduledRentalRepository.getScheduledRentalByRequestID(requestId, catch, complete)
    }

    /**
     * Method to fetch ScheduledRentalCancelFees based on rental Id.
     *
     * @param rentalId Required to call API
     * @param complete Receives the cancellation fees
     */
    @Deprecated(
        message = "This method is deperecated since getScheduleRental method also provides the cancellation fees",
        replaceWith = ReplaceWith("getScheduledRental(tripActivity, complete)")

    )
    override fun getScheduledRentalCancellationFees(rentalId: Long, catch: Callback<Error>, complete: Callback1<CancellationFees, Unit>): Request = scheduledRentalRepository.getCancellationFees(rentalId, catch, complete)

    /**
     * Fetch available dates, and times for start and end for the scheduled rental.
     *
     * @param marketId Market Id based on the selected vehicle type
     * @param stationId Station Id for which the rental info to be fetched
     * @param preferredTimezone Time Zone for which the dates to be fetched
     * @param mode Value defines whether it is personal or business rental
     * @param catch Receives Error if there is one.
     * @param complete Receives the ScheduledRentalDateTimeDetails.
     */
    override fun getScheduledRentalDateTimeDetails(
        marketId: Long?,
        stationId: String,
        preferredTimezone: String,
        mode: Customer.ProfileMode,
        catch: Callback<Error>,
        complete: Callback1<ScheduledRentalDateTimeDetails, Unit>
    ): Request = scheduledRentalRepository.getScheduledRentalDateTimeDetails(
        marketId,
        stationId,
        preferredTimezone,
        mode,
        catch,
        complete
    )

    /**
     * Fetch the estimate of the scheduled rental.
     *
     * @param scheduledRentalRequest ScheduledRentalRequest
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the estimated price
     */
    override fun getScheduledRentalEstimate(scheduledRentalRequest: ScheduledRentalRequest, catch: Callback<Error>, complete: Callback1<Price, Unit>): Request = scheduledRentalRepository.getScheduledRentalEstimate(
        scheduledRentalRequest,
        catch,
        complete
    )

    /**
     * Fetch price details of scheduled rental and its proposed extension
     *
     * @param scheduledRentalId Id of the scheduled rental
     * @param endTime The new end time from the destination choosen
     * @param catch Error if any
     * @param complete ScheduledRentalPricingDetails
     */
    override fun getScheduledRentalExtensionPrice(
        scheduledRentalId: String,
        endTime: Date,
        catch: Callback<Error>,
        complete: Callback1<ScheduledRentalPricingDetails, Unit>
    ) =
        scheduledRentalRepository.getScheduledRentalExtensionPrice(
            scheduledRentalId,
            endTime,
            catch,
            complete
        )

    /**
     * Method to fetch the service regions for the availableServices
     *
     * @param catch:  Callback that is called when service regions are not found.
     * @param complete: Callback that is called when service regions are found.
     */
    override fun getServiceRegions(catch: Callback<Error>, complete: Callback1<List<ServiceRegion>, Unit>): Request = serviceRegionRepository.getServiceRegions(
        lordedexImpl,
        carsharingServices,
        catch,
        complete
    )

    /**
     * Paged service regions based on the given list of services
     * Use this method to cache all service region for given list of services, for offline support
     *
     * @param services List of services whose service regions are to be fetched & cached
     * @param pageNumber Current page number to be fetched
     * @param pageSize Number of items to be fetched per page, for e.g. 500
     * @return Paginated list of service regions
     */
    internal fun getServiceRegions(
        services: List<Service>,
        pageNumber: Long,
        pageSize: Long
    ): Paginated<ServiceRegion> = serviceRegionRepository.getServiceRegions(
        lordedexImpl,
        services,
        pageNumber,
        pageSize
    )

    /**
     * Recommended to show user 'end rental btn' if this is true.
     */
    override val shouldEnableEndRental: Boolean
        get() {
            // Connectivity is checked on every read and never cached. Online, ending a rental is
            // always enabled.
            if (NetworkAdapter.isOnline()) {
                return true
            }
            // Offline, the answer depends entirely on the rental repository's hardware check.
            return rentalRepository.doesHardwareSupportsOfflineEndRental()
        }

    /**
     * Fetch station with a particular stationId.
     *
     * @param stationId Station Id for the particular station which details to be fetched
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Station
     */
    override fun getStation(
        stationId: String,
        catch: Callback<Error>,
        complete: Callback1<Station, Unit>
    ): Request = lordedexImpl.getStation(stationId, catch, complete)

    /**
     * Fetch station access code corresponding to the given stationId
     *
     * @param stationId Id of the station for which the access code is required
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Optional stationAccessCode created
     */
    @Throws
    override fun getStationAccessCode(
        stationId: String,
        catch: Callback<Error>,
        complete: Callback1<String, Unit>
    ): Request {
        // This delegates to lordedexImpl, not to one of the repositories held here.
        return lordedexImpl.getStationAccessCode(stationId, catch, complete)
    }

    /**
     * Fetch list of stations available based on start time and end time.
     *
     * @param lat Latitude for which the list of stations to be fetched.
     * @param lng Longitude for which the list of stations to be fetched.
     * @param marketId Market Id based on the selected vehicle type
     * @param startTime Given start time for the rental
     * @param endTime Given end time for the rental
     * @param mode Value defines whether it is personal or business rental
     * @param includeEmptyVehicleType if true then the returned list of stations also includes the ones without any vehicle type
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Optional List<Station> created or fetched from cache
     */
    override fun getStations(
        lat: String,
        lng: String,
        stationId: String,
        marketId: Long?,
        startTime: Date,
        endTime: Date,
        mode: Customer.ProfileMode,
        includeEmptyVehicleType: Boolean,
        catch: Callback<Error>,
        complete: Callback1<List<Station>, Unit>
    ): Request = scheduledRentalRepository.getStations(
        lat,
        lng,
        stationId,
        marketId,
        startTime,
        endTime,
        mode,
        includeEmptyVehicleType,
        catch,
        complete
    )

    /**
     * Fetches vehicle condition details
     * @param vehicleId the id of the vehicle
     * @param catch to get the exception if any
     * @param complete Receives the VehicleConditionDetails
     */
    override fun getVehicleConditions(
        vehicleId: Long,
        catch: Callback<Error>,
        complete: Callback1<VehicleConditionDetails, Unit>
    ): Request = vehicleRepository.fetchVehicleConditionData(vehicleId, catch, complete).toRequest()

    /**
     * Get vehicle documents
     */
    override fun getVehicleDocuments(
        vehicleId: Long,
        documentType: VehicleDocument.VehicleDocumentType,
        catch: Callback<Error>,
        complete: Callback1<List<VehicleDocument>, Unit>
    ): Request {
        return vehicleRepository.getVehicleDocuments(vehicleId, documentType, catch, complete)
    }

    /**
     * Get Vehicle marker url for the vehicle
     */
    override fun getVehicleMarkerUrl(vehicleId: Long): VehicleMarkerUrl? {
        return vehicleRepository.getVehicleMarkerUrl(vehicleId)
    }

    /**
     * Gets pricing information for the passed in vehicle.
     *
     * @param vehicle for which we want the pricing info for.
     * @param catch Gets error if there is one.
     * @param complete Receives the pricing information for the vehicle.
     */
    override fun getVehiclePricing(vehicle: Vehicle, catch: Callback<Error>, complete: Callback1<PricingInfo, Unit>) =
        vehicleRepository.getVehiclePricing(vehicle, Customer.ProfileMode.PERSONAL, catch, complete)

    /**
     * Fetches vehicle type timeline to check availability of a stationId between given start and end date for a service
     * Handles both the scenarios of On-Demand & Scheduled Rental
     * @param stationId The particular station for which the rental request to be sent
     * @param startDateTime Given start date for the rental
     * @param endDateTime Given end date for the rental
     * @param vehicleTypeId Vehicle type for which availability to be checked
     */
    @Deprecated(
        message = "This is deprecated. Use getVehicleTypeTimeLine() extension function to get data from the VehicleTimeLine"

    )
    /**
     * This is deprecated in favour of the getVehicleTypeTimeLine() extension function, but it
     * still forwards every argument, including includeUnavailable, to the repository.
     */
    override fun getVehicleTypeTimeLine(
        stationId: String,
        startDateTime: Date,
        endDateTime: Date,
        vehicleTypeId: String,
        serviceId: String,
        includeUnavailable: Boolean,
        catch: Callback<Error>,
        complete: Callback1<VehicleTypeTimeLine, Unit>
    ): Request = scheduledRentalRepository.getVehicleTypeTimeLine(
        stationId,
        startDateTime,
        endDateTime,
        vehicleTypeId,
        serviceId,
        includeUnavailable,
        catch,
        complete
    )

    /**
     * Fetches all vehicle types
     * @param catch singleton to handle the error
     * @param complete singleton of vehicle types list to return
     */
    override fun getVehicleTypes(catch: Callback<Error>, complete: Callback1<List<VehicleType>, Unit>): Request =
        vehicleRepository.getVehicleTypes(catch, complete)

    /**
     * Paged all vehicle types
     * Use this method to cache all vehicle types, for offline support
     *
     * @param page Current page number to be fetched
     * @param pageSize Number of items to be fetched per page, for e.g. 500
     * @return Paginated list of VehicleType
     */
    internal fun getVehicleTypes(
        page: Long,
        pageSize: Long
    ): Paginated<VehicleType> = vehicleRepository.getVehicleTypes(page, pageSize)

    /**
     * The outer success callback is empty on purpose. complete is only reached through the nested
     * initialize(services), so the caller hears about completion only after the market's services
     * have been fetched and stored.
     */
    override fun initialize(market: Market, catch: Callback<Error>, complete: Action<Unit>) =
        createAsyncRequestFactory.createAsyncRequest(catch, {}) {
            // currentMarket is updated before the services are fetched. If the fetch fails and
            // catch is called, the market has already changed.
            lordedexImpl.setCurrentMarket(market)
            lordedexImpl.getCarsharingServicesForMarket(market, catch) {
                // The same catch and complete are passed down. Errors from fetching the services
                // and errors from initializing with them therefore reach one handler.
                initialize(it, catch, complete)
            }
        }

    /**
     * @return a Boolean indicating whether the hardware of the rented vehicle is connected
     */
    override val isBleConnected: Boolean
        get() {
            // vendor is null when there is no rental, the rental has no vehicle, the vehicle has
            // no hardwareVendor, or the vendor does not map. In each of these cases the result is
            // false and the hardware manager is never queried.
            val vendor = lordedexImpl.getRental()?.vehicle?.hardwareVendor?.mapToHardwareSDKVendor()
            return vendor != null && lordedexImpl.hardwareManager.hardwareProvidersManager.isConnected(vendor)
        }
    /**
     * @return a Boolean indicating whether initialized with carsharing services
     */
    override fun isInitializedWithServices(): Boolean = lordedexImpl.initializedWithServices

    /**
     * Sends a post request to the backend to lock the vehicle that was passed as an argument.
     *
     * @param vehicle The vehicle that we need to lock.
     * @param catch Receives Error if there is one.
     * @param complete Called when the vehicle is locked.
     */
    override fun lockVehicle(vehicle: Vehicle, catch: Callback<Error>, complete: Action<Unit>) = vehicleRepository.lockVehicle(vehicle, catch, complete, false)

    /**
     * Used to watch for BLE connection, disconnection state changes
     * @param bleConnectionChanged Returns a Boolean value indicating the BLE connection state change
     */
    override fun observeBleConnection(bleConnectionChanged: Callback1<Boolean, Unit>) {
        // The connection callback is registered with the hardware manager, not with this class.
        lordedexImpl.hardwareManager.observeBleConnection(bleConnectionChanged)
    }

    override fun observeVehicles(
        catch: Callback<Error>,
        updated: Callback1<List<Vehicle>, Unit>,
        updatedVehicle: Callback1<Vehicle, Unit>,
        available: Callback1<Vehicle, Unit>,
        unavailable: Callback1<Vehicle, Unit>,
        positionChanged: Callback1<Vehicle, Unit>,
        interval: Double
    ): Observable {
        // The interval is raised to a floor of 1.0. For example, 0.25 becomes 1.0, while 3.0 stays
        // 3.0.
        val observerInterval = interval.coerceAtLeast(1.0)
        // This overload always observes Vehicle.ServiceType.ANY. The overload further down takes
        // the service type from the caller.
        val callbacks =
            VehicleObservableCallbacks(
                serviceType = Vehicle.ServiceType.ANY,
                catch,
                updated,
                updatedVehicle,
                available,
                unavailable,
                positionChanged,
                observerInterval
            )
        // This passes the live services set, not a copy. Before initialize(services) has run, that
        // set is empty.
        return vehicleRepository.observeVehicles(carsharingServices, callbacks)
    }

    /**
     * Saves the rental score to the backend so the backend can track it.
     *
     * @param rental Rental that contains the information about the unlocked vehicle the ruler is renting.
     * @param rating The score the ruler is giving to the ride.
     * @param comment Comment about the ride.
     * @param ratingReasons List of reasons for the rating.
     * @param catch Gets an error if there is one.
     * @param complete Calls back as long as it did not fail.
     */
    override fun rateRental(
        rental: Rental,
        rating: Int,
        comment: String?,
        ratingReasons: List<RatingReason>,
        catch: Callback<Error>,
        complete: Callback1<Unit, Unit>
    ): Request = rentalRepository.rateRental(rental, rating, comment, ratingReasons, catch, complete)

    /**
     * Fetch Vehicle pricing & update in vehicle cache
     *
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     */
    override fun refreshPricing(catch: Callback<Error>, complete: Action<Unit>): Request = vehicleRepository.refreshPricing(catch, complete)

    /**
     * Reports a condition report of vehicle
     * @param report condition report which need to report
     * @param catch singleton to handle the error
     */

    override fun reportVehicleCondition(
        report: VehicleConditionReport,
        catch: Callback<Error>,
        complete: Action<Unit>
    ): Request = vehicleRepository.postVehicleConditions(
        report.vehicleConditionReportInternal,
        catch = catch,
        complete = complete
    ).toRequest()

    /**
     * Sends a post request to the backend to revoke the facilities access QR
     *
     * @param vin: Vehicle's VIN.
     * @param catch Receives Error if there is one.
     * @param complete Called when the access is revoked
     */
    override fun revokeFacilitiesAccess(vin: String, catch: Callback<Error>, complete: Action<Unit>): Request {
        return facilitiesRepository.revokeFacilitiesAccess(vin, catch, complete)
    }

    /**
     * Sends facility feedback to the backend and triggers the `catch` block in case of error
     *
     * @param comment Feedback comment given by the user
     * @param isPositiveFeedback Bool value determines whether the provided feedback is positive or negative
     * @param rentalId Rental ID of the current rental
     * @param customerId: Customer ID of the current user
     * @param facilityId: Facility ID of facility for which the feedback is to be recorded
     * @param catch: Error callback which is fired when any error occurs
     */
    override fun sendFacilityFeedback(comment: String, isPositiveFeedback: Boolean, rentalId: Long?, customerId: Long, facilityId: Long, catch: Callback<Error>, complete: Callback1<FacilityFeedback, Unit>): Request {
        return facilitiesRepository.sendFacilityFeedback(
            comment,
            isPositiveFeedback,
            rentalId,
            customerId,
            facilityId,
            catch,
            complete
        )
    }

    /**
     * Sends a location feedback for a facility
     * @param facilityId: Facility ID of facility for which the feedback is to be recorded
     * @param locationFeedback: Type of location feedback
     */
    override fun sendLocationFeedback(facilityId: Long, locationFeedback: String, catch: Callback<Error>, complete: Action<Unit>): Request {
        return facilitiesRepository.sendLocationFeedback(
            facilityId,
            locationFeedback,
            catch,
            complete
        )
    }

    /**
     * Unlocks the given vehicle
     * @param vehicle object of vehicle which needs to be unlocked.
     * @param catch returns any error which might occurred.
     * @param force of type [Boolean] which is a flag to force unlock the vehicle.
     * @param complete block is returned when unlockVehicle is successful in unlocking the vehicle.
     */
    override fun unlockVehicle(vehicle: Vehicle, force: Boolean, catch: Callback<Error>, complete: Action<Unit>): Request = vehicleRepository.unlockVehicle(this, vehicle, force, catch, complete)

    /**
     * Updates vehicle doors
     * @param vehicleId the id of the vehicle
     * @param operation the operation required to update
     * @param catch to get the exception if any
     * @param complete void
     */
    override fun updateDoorStatus(vehicleId: String, operation: Operation, catch: Callback<Error>, complete: Action<Unit>): Request = vehicleRepository.updateDoorStatus(vehicleId, operation, catch, complete)

    /**
     * Updates the scheduled rental with the given values
     *
     * @param schedulesRentalId The schedulesRentalId for which scheduledRental to be updated
     * @param updateScheduledRentalRequest The UpdateScheduledRentalRequest containing the values to be updated
     * returns ScheduledRental
     */
    override fun updateScheduledRental(
        schedulesRentalId: String,
        updateScheduledRentalRequest: UpdateScheduledRentalRequest,
        catch: Callback<Error>,
        complete: Callback1<ScheduledRental, Unit>
    ): Request = scheduledRentalRepository.updateScheduledRental(
        schedulesRentalId,
        updateScheduledRentalRequest,
        catch,
        complete
    )


    /**
     * Fetch available end dates based on station Id and chosen start time for the scheduled rental.
     *
     * @param stationId The particular station for which end dates to be fetched.
     * @param startTime Given start date time for the scheduled rental.
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the available end dates
     */
    override fun getAvailableEndDates(stationId: String, startTime: Date, catch: Callback<Error>, complete: Callback1<List<Date>, Unit>): Request = scheduledRentalRepository.getAvailableEndDates(
        stationId,
        startTime,
        Customer.ProfileMode.PERSONAL,
        catch,
        complete
    )

    /**
     * Fetch available end times based on station Id and chosen start time and end date for the scheduled rental.
     *
     * @param stationId The particular station for which end times to be fetched.
     * @param startTime Given start date time for the scheduled rental.
     * @param endDate Given end date for the scheduled rental.
     * @param complete Receives the available end times
     */
    override fun getAvailableEndTimes(stationId: String, startTime: Date, endDate: Date, catch: Callback<Error>, complete: Callback1<List<Date>, Unit>): Request = scheduledRentalRepository.getAvailableEndTimes(
        stationId,
        startTime,
        endDate,
        Customer.ProfileMode.PERSONAL,
        catch,
        complete
    )

    /**
     * Fetch available start dates based on the station Id for the scheduled rental.
     *
     * @param stationId The particular station for which dates to be fetched.
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the available start dates
     */
    override fun getAvailableStartDates(stationId: String, catch: Callback<Error>, complete: Callback1<List<Date>, Unit>): Request {
        // Overloads without a mode always use Customer.ProfileMode.PERSONAL. A business rental
        // needs the overload that takes a mode.
        return scheduledRentalRepository.getAvailableStartDates(
            stationId,
            Customer.ProfileMode.PERSONAL,
            catch,
            complete
        )
    }

    /**
     * Fetch available start times based on the station Id for the scheduled rental.
     *
     * @param stationId The particular station for which start times to be fetched.
     * @param startDate Given start date for the scheduled rental.
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the available start times
     */
    override fun getAvailableStartTimes(stationId: String, startDate: Date, catch: Callback<Error>, complete: Callback1<List<Date>, Unit>): Request = scheduledRentalRepository.getAvailableStartTimes(
        stationId,
        startDate,
        Customer.ProfileMode.PERSONAL,
        catch,
        complete
    )

    /**
     * Gets pricing information for the passed in vehicle.
     *
     * @param vehicle for which we want the pricing info for.
     * @param profileMode Value defines whether it is personal or business rental
     * @param catch Gets error if there is one.
     * @param complete Receives the pricing information for the vehicle.
     */
    override fun getVehiclePricing(vehicle: Vehicle, profileMode: Customer.ProfileMode, catch: Callback<Error>, complete: Callback1<PricingInfo, Unit>): Request = vehicleRepository.getVehiclePricing(
        vehicle,
        profileMode,
        catch,
        complete
    )

    /**
     * Given the set of services we perform the following steps:
     *  Store the services.
     *  Initialize the facility, service region and vehicle caches.
     *  Create the vehicle marker observables and recreate the vehicle observers.
     *  On completion, create the vehicle observable.
     *
     * @param services a set of possible services for the current market.
     * @param catch we can handle all the errors possible from this method.
     * @param complete Called when the initialization is done.
     */
    override fun initialize(services: Set<Service>, catch: Callback<Error>, complete: Action<Unit>): Request = createAsyncRequestFactory.createAsyncRequest(catch, {
        // complete() runs before the vehicle observable is created, so code inside complete cannot
        // rely on that observable existing yet. Keep this order in mind before moving either call.
        complete()
        // The observable is built from the stored set that the block below fills, not from the
        // services argument. When this runs, both hold the same elements.
        vehicleRepository.createVehicleObservable(this.services)
    }) {
        // initializedWithServices is only ever set to true here, and only when online. An offline
        // initialization still stores the services and builds the caches, but it leaves the flag
        // at its earlier value, whether true or false.
        if (NetworkAdapter.isOnline()) {
            lordedexImpl.initializedWithServices = true
        }
        // The contents are replaced in place rather than by assigning a new set.
        // carsharingServices returns this same object, so anyone already holding it sees the new
        // contents. An empty argument leaves the stored set empty.
        this.services.clear()
        this.services.addAll(services)
        // The facility, service region and vehicle caches are initialized before the marker
        // observables are created and the vehicle observers are recreated. The steps run in the
        // order given in the method documentation.
        facilitiesRepository.initCache()
        serviceRegionRepository.initServiceRegionLists()
        vehicleRepository.initCache()
        vehicleRepository.createVehicleMarkerObservables()
        // This call receives the argument, not the stored set. After the addAll above, both
        // contain the same services.
        vehicleRepository.recreateVehicleObservers(services)
    }

    /**
     * Creates an instant rental in the backend based on the available vehicle given for the
     * location passed in the arguments.
     *
     * @param vehicle The vehicle that will be used to start the rental.
     * @param stationId The station being used for the rental.
     * @param mode Value defines whether it is personal or business rental
     * @param couponCode Coupon code for corporate rental
     * @param catch Error callback
     * @param complete Called when the rental is created.
     */
    override fun createInstantRental(
        vehicle: Vehicle,
        stationId: String,
        mode: Customer.ProfileMode,
        couponCode: String?,
        catch: Callback<Error>,
        complete: Action<Unit>
    ) = rentalRepository.createInstantRental(this, vehicle, stationId, mode, couponCode, catch, complete)

    /**
     * Creates a rental in the backend based on the available vehicle for the location passed in
     * the arguments.
     *
     * @param vehicle The vehicle that will be used for the rental.
     * @param stationId The station being used for the rental.
     * @param mode Mode specifies if this is a personal or corporate rental.
     * @param couponCode Coupon code for the rental.
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Called when the rental is created.
     */
    override fun createRental(
        vehicle: Vehicle,
        stationId: String,
        mode: Customer.ProfileMode,
        couponCode: String?,
        catch: Callback<Error>,
        complete: Action<Unit>
    ) = rentalRepository.createRental(this, vehicle, stationId, mode, couponCode, catch, complete)

    /**
     * Fetch available vehicle types based on startDate and endDate.
     * Handles both the scenarios of On-Demand & Scheduled Rental
     *
     * @param stationId The particular station for which the data to be fetched
     * @param startDate Given startDate for the rental
     * @param endDate Given endDate for the rental
     * @param mode Value defines whether it is personal or business rental
     */
    override fun getAvailableVehicleTypes(
        stationId: String,
        startDate: Date,
        endDate: Date,
        mode: Customer.ProfileMode,
        catch: Callback<Error>,
        complete: Callback1<List<AvailableVehicleTypeDetail>, Unit>
    ): Request = vehicleRepository.getAvailableVehicleTypes(stationId, startDate, endDate, mode, catch, complete)

    /**
     * Paged service regions based on the customer's active services
     * Use this method to cache all service region for customer active services, for offline support
     * @param rental object of rental instance
     * @param pageNumber Current page number to be fetched
     * @param pageSize Number of items to be fetched per page, for e.g. 500
     * @return Paginated list of service regions
     */
    internal fun getServiceRegions(
        rental: Rental,
        pageNumber: Long,
        pageSize: Long
    ): Paginated<ServiceRegion> =
        serviceRegionRepository.getServiceRegions(rental, pageNumber, pageSize)

    /**
     * Fetch available end dates based on station Id and chosen start time for the scheduled rental.
     *
     * @param stationId The particular station for which end dates to be fetched.
     * @param startTime Given start date time for the scheduled rental.
     * @param mode Value defines whether it is personal or business rental
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the available end dates
     */
    override fun getAvailableEndDates(
        stationId: String,
        startTime: Date,
        mode: Customer.ProfileMode,
        catch: Callback<Error>,
        complete: Callback1<List<Date>, Unit>
    ): Request = scheduledRentalRepository.getAvailableEndDates(stationId, startTime, mode, catch, complete)

    /**
     * Fetch available end times based on stationID, chosen start time and end date for the scheduled rental.
     *
     * @param stationId The particular station for which end times to be fetched.
     * @param startTime Given start date time for the scheduled rental.
     * @param endDate Given end date for the scheduled rental.
     * @param mode Value defines whether it is personal or business rental
     * @param complete Receives the available end times
     */
    override fun getAvailableEndTimes(
        stationId: String,
        startTime: Date,
        endDate: Date,
        mode: Customer.ProfileMode,
        catch: Callback<Error>,
        complete: Callback1<List<Date>, Unit>
    ): Request = scheduledRentalRepository.getAvailableEndTimes(stationId, startTime, endDate, mode, catch, complete)

    /**
     * Fetch available start dates based on the stationID for the scheduled rental.
     *
     * @param stationId The particular station for which dates to be fetched.
     * @param mode Value defines whether it is personal or business rental
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the available start dates
     */
    override fun getAvailableStartDates(
        stationId: String,
        mode: Customer.ProfileMode,
        catch: Callback<Error>,
        complete: Callback1<List<Date>, Unit>
    ): Request = scheduledRentalRepository.getAvailableStartDates(stationId, mode, catch, complete)

    /**
     * Fetch available start times based on stationID for the scheduled rental.
     *
     * @param stationId The particular station for which dates to be fetched.
     * @param startDate Given start date for the scheduled rental.
     * @param mode Value defines whether it is personal or business rental
     * @param catch Optional parameter containing the error thrown by server or may throw exception
     * @param complete Receives the available start times
     */
    override fun getAvailableStartTimes(
        stationId: String,
        startDate: Date,
        mode: Customer.ProfileMode,
        catch: Callback<Error>,
        complete: Callback1<List<Date>, Unit>
    ): Request = scheduledRentalRepository.getAvailableStartTimes(stationId, startDate, mode, catch, complete)

    /**
     * Fetch the service regions for the given rental
     * @param rental object of rental instance
     * @param catch Callback that is called when service regions are not found.
     * @param complete Callback that is called when service regions are found.
     */
    override fun getServiceRegions(
        rental: Rental,
        catch: Callback<Error>,
        complete: Callback1<List<ServiceRegion>, Unit>
    ): Request =
        serviceRegionRepository.getServiceRegions(rental, catch, complete)

    /**
     *
     * @param catch Callback in-case of failed request
     * @param updated Callback with list of vehicles
     *  @param updatedVehicle Callback with updated vehicle
     * @param available Callback with vehicle which was unavailable & now is available
     * @param unavailable Callback with vehicle which was available & now is unavailable
     * @param positionChanged Callback with vehicle when it's position got changed
     * @param interval The interval at which observer updates vehicle, at least 1.0
     * @param serviceType The service type of the vehicles to observe
     */
    override fun observeVehicles(
        catch: Callback<Error>,
        updated: Callback1<List<Vehicle>, Unit>,
        updatedVehicle: Callback1<Vehicle, Unit>,
        available: Callback1<Vehicle, Unit>,
        unavailable: Callback1<Vehicle, Unit>,
        positionChanged: Callback1<Vehicle, Unit>,
        interval: Double,
        serviceType: Vehicle.ServiceType
    ): Observable {
        // This uses the same 1.0 floor as the other observeVehicles. For example, 0.5 becomes 1.0.
        val observerInterval = interval.coerceAtLeast(1.0)
        val callbacks =
            VehicleObservableCallbacks(
                serviceType,
                catch,
                updated,
                updatedVehicle,
                available,
                unavailable,
                positionChanged,
                observerInterval
            )
        // Vehicles are observed for the stored carsharing services, the same live set as in the
        // overload above.
        return vehicleRepository.observeVehicles(carsharingServices, callbacks)
    }
}
