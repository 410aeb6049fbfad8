/*
 * Keeps the booking state between asynchronous SDK calls: the chosen market, the start and end
 * times cut into days, the rows of stations per vehicle type, and the chosen add-ons. The pickers
 * read these back by index. Results reach the screen only as StationsUpdate values on two LiveData
 * streams, with cards on their own stream. Errors of the loading calls go through fail, while
 * pricing, booking and card errors take their own update. A booking runs in order: loadTimeBlocks
 * fills start times, setStartTime derives end times from the chosen start, fetchAvailableVehicles
 * builds the rows, loadStationAvailability prices one row, createRental checks add-ons and asks
 * for a reason, and createReservationWithReason books.
 */
package app.torretix

import android.app.Application
import android.content.Context
import android.text.format.DateFormat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.availability.AvailableVehicleManager
import app.config.ProfileModeManager
import app.config.RegistrationFlowHelper
import app.market.LoadMarketDataUseCase
import app.market.MarketSelector
import app.market.MarketVisibilityResolver
import app.timezone.TimezoneCache
import base.BaseModel
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.PolyUtil
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.requests.ScheduledRentalRequest
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.ScheduledRentalDateTimeDetails
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.api.impl.responses.businesstobusiness.BusinessEntity
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.utils.marketType
import com.lordedex.massiv.api.DirectionsResponse
import com.lordedex.massiv.api.GoogleApiRetrofitClient
import com.lordedex.massiv.enumerable.TravelMode
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleType
import com.lordedex.massiv.model.VehicleTypeDetail
import com.toyotaconnected.share.R
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import route.RouteSegment
import java.util.Date
import java.util.TimeZone

/**
 * Booking a station rental: the markets and their stations, the start and end times the market
 * offers (in its booking blocks), the vehicle types and which stations have them free for the
 * chosen times, their prices and add-ons, the payment cards, and creating the reservation. The
 * screen follows [stationsUpdates] and [creditCardUpdates].
 */
class StationsViewModel(
    application: Application,
    private val lordedex: Lordedex,
    private val carsharing: Carsharing,
    private val profileTypeHelper: ProfileModeManager,
    private val registrationFlowHelper: RegistrationFlowHelper,
    private val marketSelector: MarketSelector,
    private val loadMarketDataUseCase: LoadMarketDataUseCase,
    private val marketVisibilityResolver: MarketVisibilityResolver,
    private val locationUtil: LocationUtil,
    private val googleApiClient: GoogleApiRetrofitClient,
    private val timezoneCache: TimezoneCache,
    private val availableVehicleManager: AvailableVehicleManager
) : ErrorViewModel(application) {

    /**
     * Every result the screen can receive. Most carry the data the matching call loaded, while
     * objects without fields only signal that something happened, such as ReasonRequested after
     * createReservation.
     */
    sealed class StationsUpdate {
        object ReloadStations : StationsUpdate()
        class ShowRentalReceipt(val rental: Resource<ScheduledRental>) : StationsUpdate()
        class StationsLoaded(val stations: List<Station>) : StationsUpdate()
        class MarketsDrawn(val markets: List<Market>, val market: Market?) : StationsUpdate()
        class CitiesLoaded(val cities: List<Market>) : StationsUpdate()
        object ResetStations : StationsUpdate()
        class MarketSelected(val market: Market) : StationsUpdate()
        class ShowAddOns(val addOns: Resource<List<AddOn>?>, val service: Service?) : StationsUpdate()
        class AddOnsSheet(val vehicleTypeDetail: VehicleTypeDetail, val addOns: Resource<List<AddOn>>) : StationsUpdate()
        class MarketResult(val result: LoadMarketDataUseCase.MarketLoadResult) : StationsUpdate()
        object ErrorReceived : StationsUpdate()
        class ShowError(val error: Error) : StationsUpdate()
        object ShowDialog : StationsUpdate()
        class MarketChanged(val result: MarketSelector.SelectionResult, val market: Market) : StationsUpdate()
        class MarketDisplayChanged(val displayState: MarketVisibilityResolver.MarketDisplay, val market: Market?) : StationsUpdate()
        class RentalUpdated(val rental: Rental?) : StationsUpdate()
        object MapLayoutChanged : StationsUpdate()
        /**
         * Carries a callback and its argument for the screen to run; fetchCreditCards sends its
         * onError here with the Error as data, and the callback casts that data back to Error.
         */
        class CallbackRequested(val callback: (Any?) -> Unit, val data: Any?) : StationsUpdate()
        class VehicleTypesListed(val vehicleTypes: List<VehicleType>) : StationsUpdate()
        class AvailableTypesListed(val vehicles: List<AvailableVehicleTypeDetail>?) : StationsUpdate()
        class PickerDatesListed(val dates: List<DateTime>?) : StationsUpdate()
        class StartTimesListed(val times: List<DateTime>?) : StationsUpdate()
        class EndDatesListed(val dates: List<DateTime>?) : StationsUpdate()
        class EndTimesListed(val times: List<DateTime>?) : StationsUpdate()
        class StartDateUpdated(val date: Date) : StationsUpdate()
        class EndDateUpdated(val pickerInfo: Map<String, List<DateTime>>) : StationsUpdate()
        class StationsReady(val stations: ArrayList<BaseModel>) : StationsUpdate()
        class BookingShown(val items: ArrayList<BaseModel>, val selectedItem: Station?) : StationsUpdate()
        object LocationFound : StationsUpdate()
        class RouteDrawn(val polyline: List<RouteSegment>?) : StationsUpdate()
        object EstimateFailed : StationsUpdate()
        object CardsRefreshed : StationsUpdate()
        /**
         * Sent on creditCardUpdates only; show is the onSuccess given to fetchCreditCards, and a
         * null card list from the SDK arrives here as an empty one.
         */
        class CardsLoaded(val cards: List<CreditCard>, val show: (List<CreditCard>) -> Unit) : StationsUpdate()
        /** The reservation waits for its reason (or nickname). */
        object ReasonRequested : StationsUpdate()
    }

    /**
     * Main stream; updates are set one after another, so an observer that is inactive when several
     * arrive, as in fetchMarkets, sees only the last of them.
     */
    private val updates = MutableLiveData<StationsUpdate>()
    val stationsUpdates: LiveData<StationsUpdate> get() = updates

    /**
     * Card results use this separate stream, so they never replace a pending value on
     * stationsUpdates.
     */
    private val cardUpdates = MutableLiveData<StationsUpdate>()
    val creditCardUpdates: LiveData<StationsUpdate> get() = cardUpdates

    /** The market whose stations are shown. */
    var market: Market? = null
        /**
         * Written by setCurrentMarket, selectMarket and loadMarketStations; while null, several
         * loads fall back to the SDK's current market.
         */
        private set

    /** The market the customer chose last, kept across visits of the screen. */
    var savedMarket: Market? = null
        private set

    /**
     * Read from LocationUtil's static latLng on each access; it is the distance origin for plain
     * map pins and the position used to find the nearest market.
     */
    val lastLocation: LatLng
        get() = LocationUtil.latLng

    /**
     * Set by the rental observer started in start(); null until its first report or when the
     * reported rental is null.
     */
    var activeRental: Rental? = null
        private set

    val businessEntity: BusinessEntity?
        get() = lordedex.getLoggedInCustomer()?.businessEntity

    val isBusinessProfile: Boolean
        get() = profileTypeHelper.isBusinessProfile

    /**
     * True only for a logged-in customer in business mode; fetchAvailableVehicles then asks for
     * business stations, and for personal ones otherwise.
     */
    val isBusinessProfileSelected: Boolean
        get() = isLoggedIn() && profileTypeHelper.isBusinessProfile

    /**
     * Handle of the rental subscription; it is disposed before a new one in start(), in
     * stopUpdates() and in onCleared().
     */
    private var rentalObserver: Observable? = null
    /**
     * Booking rules from the last loaded time blocks: block size, first and last start, minimum
     * duration and maximum number of blocks; setStartTime does nothing until this is set.
     */
    private var dateTimeDetails: ScheduledRentalDateTimeDetails? = null
    /**
     * The market's vehicle types without the entry for all types; fetchAvailableVehicles expands
     * that entry into this list.
     */
    private var vehicleTypes: List<VehicleType> = emptyList()
    /**
     * Rows from the last fetchAvailableVehicles, which are VehicleType headers and Station rows;
     * loadStationAvailability prices a row here in place.
     */
    private var stationRows = ArrayList<BaseModel>()
    private var addOns: List<AddOn> = emptyList()
    /**
     * Add-on choices of the current booking, kept so selectedAddOns can return them.
     */
    private var chosenAddOns: Map<AddOn, Boolean>? = null
    private var reservedStation: Station? = null

    /** Start and end times by day, in time order, keyed by the day as the pickers show it. */
    private val startTimes = LinkedHashMap<String, List<DateTime>>()
    /**
     * End times for the last start given to setStartTime, grouped the same way; each call clears
     * them.
     */
    private val endTimes = LinkedHashMap<String, List<DateTime>>()

    /** Follows the customer's rental and loads the market's booking times. */
    fun start(context: Context) {
        // The earlier subscription is disposed first, so calling start again does not leave two
        // observers writing activeRental.
        rentalObserver?.dispose()
        rentalObserver = lordedex.observeRental(::fail) { rental ->
            activeRental = rental
            updates.value = StationsUpdate.RentalUpdated(rental)
        }
        // Market-wide start times, with no station; the market may still be unknown here, and then
        // its id goes as null.
        loadTimeBlocks(null)
    }

    fun stopUpdates() {
        rentalObserver?.dispose()
        rentalObserver = null
    }

    /** Forgets the stations found for the last search. */
    fun reset() {
        // With no rows, loadStationAvailability finds no matching row and prices the station it
        // was given.
        stationRows = ArrayList()
        reservedStation = null
    }

    /** The markets that offer station rentals, and the current one among them. */
    fun fetchStations() {
        // Only fetches markets; stations follow through market selection or the other loads.
        fetchMarkets()
    }

    fun fetchMarkets() {
        lordedex.getMarkets(::fail) { markets ->
            val stationMarkets = markets.filter { it.marketType != MarketType.ON_DEMAND }
            // The city list holds only markets that are not ON_DEMAND, while the map draws all
            // markets together with the current one, which may be null.
            updates.value = StationsUpdate.CitiesLoaded(stationMarkets)
            updates.value = StationsUpdate.MarketsDrawn(markets, market)
        }
    }

    fun refreshStations() {
        // Does nothing while no market is chosen.
        market?.let { loadMarketStations(it) }
    }

    /** The current market's stations and vehicle types. */
    fun loadDefaultStations() {
        // With no market on the view model or in the SDK, nothing loads and no error is sent.
        val current = market ?: lordedex.getCurrentMarketIfAvailable() ?: return
        loadMarketStations(current)
    }

    /** The stations of every market that offers station rentals. */
    fun loadAllStations() {
        // One stations request goes out per station market, and each answer is its own
        // StationsLoaded update, so the screen gets one list per market in whatever order they
        // return.
        lordedex.getMarkets(::fail) { markets ->
            markets.filter { it.marketType != MarketType.ON_DEMAND }.forEach { loadStations(it) }
        }
    }

    fun loadStations(market: Market) {
        // Plain pins carry no vehicle type, and their distance comes from lastLocation unless the
        // server gave one.
        lordedex.getStations(market, ::fail) { stations ->
            updates.value = StationsUpdate.StationsLoaded(stations.mapNotNull { toStation(it, null, lastLocation) })
        }
    }

    /** The current market's stations, nearest to [location] first. */
    fun loadStations(location: LatLng, channelId: String, apiKey: String, dateFormat: String, stationId: String?) {
        val current = market ?: lordedex.getCurrentMarketIfAvailable() ?: return
        // Sorted ascending by distance as a number; a distance that does not parse counts as 0.0
        // and goes first, so 120.5, 40 and an unparsable value order as unparsable, 40, 120.5.
        lordedex.getStations(current, ::fail) { stations ->
            val list = stations.mapNotNull { toStation(it, null, location) }.sortedBy { it.distance?.toDoubleOrNull() ?: 0.0 }
            updates.value = StationsUpdate.StationsLoaded(list)
        }
    }

    fun loadMarketStations(market: Market) {
        // Set first because loadTimeBlocks reads the field; the three loads below answer
        // independently, in no fixed order.
        this.market = market
        loadStations(market)
        loadVehicleTypes(market)
        loadTimeBlocks(null)
    }

    /** Makes [market] the current one: its services are loaded, then its stations. */
    fun selectMarket(market: Market) {
        // The selector acts first, and only on its success does the market change; the screen gets
        // MarketSelected, then MarketChanged, before the loads start.
        marketSelector.selectMarket(market, ::fail) { result ->
            this.market = market
            updates.value = StationsUpdate.MarketSelected(market)
            updates.value = StationsUpdate.MarketChanged(result, market)
            // Sets market again and starts the stations, types and times loads.
            loadMarketStations(market)
        }
    }

    /** The market the SDK has as current, or the one the customer stands nearest to. */
    fun selectDefaultMarket() {
        val current = lordedex.getCurrentMarketIfAvailable()
        if (current != null) {
            selectMarket(current)
        } else {
            // With no current market in the SDK, the market nearest lastLocation is selected
            // through the same path.
            lordedex.getNearestMarketByPosition(lastLocation, ::fail) { selectMarket(it.market) }
        }
    }

    fun setCurrentMarket(market: Market) {
        // Changes the market without loading anything.
        this.market = market
    }

    fun saveMarket(market: Market) {
        savedMarket = market
    }

    fun refreshMarket(market: Market) {
        loadMarketStations(market)
    }

    fun currentMarketName(): String? = market?.name

    fun updateMarketParam(param: MarketVisibilityResolver.MarketParam) {
        // The display state comes from the resolver for the given param, and the current market,
        // possibly null, travels with it.
        updates.value = StationsUpdate.MarketDisplayChanged(marketVisibilityResolver.resolveMarketDisplay(param), market)
    }

    /** A rental here can last more than a day. */
    fun isMultiDay(): Boolean = (dateTimeDetails?.let { it.maxNumberBlocksAllowed * it.blockSizeInMinutes } ?: 0) > 24 * 60

    /**
     * Falls back to the SDK's market type when no market is chosen.
     */
    fun getSelectedRentalMode(): MarketType = market?.marketType ?: lordedex.getMarketType()

    /** The market also rents vehicles on the spot. */
    fun isDriveNowEnabled(): Boolean = market?.onDemandCarsharingService ?: false

    fun isLoggedIn(): Boolean = lordedex.isCustomerLoggedIn()

    /**
     * Logged in, with a registration step still open in the flow helper.
     */
    fun isVerificationPending(): Boolean = isLoggedIn() && registrationFlowHelper.hasPendingStep()

    fun getCustomer(): Customer? = lordedex.getLoggedInCustomer()

    /** The customer's profile, which decides who pays for a booking. */
    fun getEligibilityRules(): ProfileModeManager = profileTypeHelper

    /** The registration steps a booking needs done. */
    fun getEligibilityMessages(): RegistrationFlowHelper = registrationFlowHelper

    fun getCurrentLatLng(): LatLng = LocationUtil.latLng

    /**
     * An SDK setting; when it is off, createRental skips the add-on step.
     */
    fun isAddOnsEnabled(): Boolean = lordedex.settings.insuranceAddonsEnabled

    /** The time zone of the current market, once one of its services named it. */
    fun getTimeZoneId(): String = market?.let { timezoneCache.get(it.id) } ?: TimeZone.getDefault().id

    /**
     * Stays 0 until the first time blocks load.
     */
    fun getBlockSize(): Int = dateTimeDetails?.blockSizeInMinutes ?: 0

    /** The route from [from] to [to] as the directions service draws it. */
    fun requestDirections(from: LatLng, to: LatLng, mode: TravelMode, apiKey: String) {
        // Coordinates go as "lat,lng" strings. On success each route's overview polyline is
        // decoded into a RouteSegment and routes without one are skipped; a missing body gives a
        // null list, the same as a failed call.
        googleApiClient.getDirections("${from.latitude},${from.longitude}", "${to.latitude},${to.longitude}", mode.value, apiKey)
            .enqueue(object : Callback<DirectionsResponse> {
                override fun onResponse(call: Call<DirectionsResponse>, response: Response<DirectionsResponse>) {
                    val segments = response.body()?.routes?.mapNotNull { route ->
                        route.overviewPolyline?.points?.let { RouteSegment(PolyUtil.decode(it)) }
                    }
                    // postValue queues the update for the main thread, unlike the setValue used
                    // elsewhere.
                    updates.postValue(StationsUpdate.RouteDrawn(segments))
                }

                override fun onFailure(call: Call<DirectionsResponse>, t: Throwable) {
                    updates.postValue(StationsUpdate.RouteDrawn(null))
                }
            })
    }

    // ---------------------------------------------------------------- start and end times

    /** The start times [station] offers (the market's, when no station is given). */
    fun loadStartTimes(station: Station) {
        // Station-specific blocks replace the market's, since this load overwrites startTimes and
        // dateTimeDetails.
        loadTimeBlocks(station.id)
    }

    /** Reserves [station] for the booking: its start times are loaded. */
    fun reserveStation(station: Station) {
        reservedStation = station
        // The reserved station is remembered, then its own start times replace the market's.
        loadTimeBlocks(station.id)
    }

    fun deselectStation(station: Station) {
        // Compared by id, so another instance of the same station also clears it, while a
        // different station leaves the reservation as it is.
        if (reservedStation?.id == station.id) reservedStation = null
    }

    private fun loadTimeBlocks(stationId: String?) {
        val current = market ?: lordedex.getCurrentMarketIfAvailable()
        // A null station id goes as an empty string, and the device zone is sent. Each answer
        // overwrites dateTimeDetails and rebuilds startTimes, so the answer that arrives last
        // wins.
        carsharing.getScheduledRentalDateTimeDetails(current?.id, stationId ?: "", TimeZone.getDefault().id, onError = ::fail) { details ->
            dateTimeDetails = details
            startTimes.clear()
            val first = DateTime(DateUtil.parse(details.startBlockTime))
            val last = DateTime(DateUtil.parse(details.maxStartDatetime))
            var time = first
            // Steps from the first start to the last one inclusive, filing each time under its day
            // label. For example, first 10:00, last 11:00 and 30-minute blocks give 10:00, 10:30
            // and 11:00. A block size of 0 or less yields no times.
            while (!time.isAfter(last) && details.blockSizeInMinutes > 0) {
                val day = dayLabel(time)
                // Times only grow, so each day's list and the LinkedHashMap's key order stay
                // chronological.
                startTimes[day] = (startTimes[day] ?: emptyList()) + time
                time = time.plusMinutes(details.blockSizeInMinutes)
            }
            // One entry per day, that day's earliest time, for the date picker; with no times this
            // list is empty and no StartTimesListed is sent.
            val dates = startTimes.values.map { it.first() }
            updates.value = StationsUpdate.PickerDatesListed(dates)
            startTimes.values.firstOrNull()?.let { updates.value = StationsUpdate.StartTimesListed(it) }
            // Sent even with no times, as the first block start.
            updates.value = StationsUpdate.StartDateUpdated(first.toDate())
        }
    }

    /**
     * Returns the live map, which the next time-block load clears and refills.
     */
    fun startTimesByDate(): Map<String, List<DateTime>> = startTimes

    fun startDateKeys(): Array<String> = startTimes.keys.toTypedArray()

    fun startTimeLabels(): Array<String> = startDateKeys()

    /**
     * The index counts across all days in order, not within one day: with 3 times on day one,
     * index 3 is the first time of day two, and an index out of range gives null.
     */
    fun startTimeAt(index: Int): DateTime? = startTimes.values.flatten().getOrNull(index)

    fun getTimesByDate(): Map<String, List<DateTime>> = startTimesByDate()

    fun getDateLabels(): Array<String> = startDateKeys()

    fun getTimeAt(index: Int): DateTime? = startTimeAt(index)

    /** The end times a rental starting at [start] can have: from its shortest to its longest length. */
    fun setStartTime(start: DateTime, dateTimeFormat: String) {
        // Nothing happens before time blocks have loaded, and the previous end times then remain.
        val details = dateTimeDetails ?: return
        endTimes.clear()
        val step = details.blockSizeInMinutes
        if (step > 0) {
            // The first end is one minimum duration after start, never less than one block, and
            // the last is the maximum number of blocks after start. For example, start 10:00,
            // minimum 60, block 30 and maximum 4 blocks give 11:00, 11:30 and 12:00.
            var time = start.plusMinutes(Math.max(details.minRentalDuration, step))
            val last = start.plusMinutes(details.maxNumberBlocksAllowed * step)
            while (!time.isAfter(last)) {
                val day = dayLabel(time)
                endTimes[day] = (endTimes[day] ?: emptyList()) + time
                time = time.plusMinutes(step)
            }
        }
        // Sent even when no end times exist, then with empty lists; EndDateUpdated hands over the
        // live endTimes map.
        updates.value = StationsUpdate.EndDatesListed(endTimes.values.map { it.first() })
        updates.value = StationsUpdate.EndDateUpdated(endTimes)
    }

    fun onStartTimeSelected(start: DateTime, dateTimeFormat: String) = setStartTime(start, dateTimeFormat)

    fun loadEndTimes(station: Station, start: DateTime) = setStartTime(start, "")

    /** The end times on the day of [endDate] for a rental starting at [start]. */
    fun loadEndTimes(station: Station, start: DateTime, endDate: DateTime) {
        setStartTime(start, "")
        // Null when the end date's day has no end times for this start.
        updates.value = StationsUpdate.EndTimesListed(endTimes[dayLabel(endDate)])
    }

    fun fetchEndTimes(station: Station, start: DateTime) = loadEndTimes(station, start)

    fun getEndDateKeys(): Array<String> = endTimes.keys.toTypedArray()

    fun endDateKeys(): Array<String> = getEndDateKeys()

    fun getEndTimesByDate(): Map<String, List<DateTime>> = endTimes

    /**
     * The index picks a day and gives that day's first end time, whereas getEndTimeAt counts
     * across all days.
     */
    fun getEndDateAt(index: Int): DateTime? = endTimes.values.map { it.first() }.getOrNull(index)

    fun getEndTimeAt(index: Int): DateTime? = endTimes.values.flatten().getOrNull(index)

    /**
     * Day labels use the device's medium date format and zone, so keys differ between locales, and
     * a market in another zone is grouped by the device's days.
     */
    private fun dayLabel(time: DateTime): String = DateFormat.getMediumDateFormat(getApplication()).format(time.toDate())

    // ---------------------------------------------------------------- vehicle types and stations

    /** The vehicle types of the market's services, after the entry for all of them. */
    private fun loadVehicleTypes(market: Market) {
        // All types come back from one call, and only those whose serviceId matches one of the
        // market's service ids, compared as strings, are kept.
        carsharing.getVehicleTypes(::fail) { types ->
            val serviceIds = market.serviceIds.map { it.toString() }
            val marketTypes = types.filter { it.serviceId in serviceIds }
                .map { VehicleType(it.vehicleTypeId, it.imageUrlString, it.vehicleDisplayName, it.isAvailable) }
            vehicleTypes = marketTypes
            // The entry for all types, with id ALL_VEHICLE_TYPES, a localized label and available
            // set, goes first in the list shown but is not kept in vehicleTypes.
            updates.value = StationsUpdate.VehicleTypesListed(
                listOf(VehicleType(ALL_VEHICLE_TYPES, null, getApplication<Application>().getString(R.string.all_vehicle_types), true)) + marketTypes
            )
        }
    }

    /**
     * The stations near [location] (or [stationId] alone) with [vehicleType] (every type for the
     * entry for all of them) and whether it is free from [start] to [end]; with every type the
     * stations come under a row for each type.
     */
    fun fetchAvailableVehicles(location: LatLng, start: Date, end: Date, stationId: String?, vehicleType: VehicleType, refresh: Boolean) {
        // Business stations are requested only for a logged-in business profile, and the search is
        // limited to the market's id, which may be null.
        val mode = if (isBusinessProfileSelected) Customer.ProfileMode.BUSINESS else Customer.ProfileMode.PERSONAL
        carsharing.getStations(
            location.latitude.toString(), location.longitude.toString(), stationId ?: "", market?.id,
            start, end, mode, true, ::fail
        ) { stations ->
            val rows = ArrayList<BaseModel>()
            // The all-types entry expands to the types from the last loadVehicleTypes, so it finds
            // nothing before those have loaded.
            val types = if (vehicleType.vehicleTypeId == ALL_VEHICLE_TYPES) vehicleTypes else listOf(vehicleType)
            for (type in types) {
                // A station appears under each type it offers, carrying that type's detail. With
                // types A and B, S1 offering both and S2 offering only B, the rows are A, S1, B,
                // S1, S2.
                val offering = stations.mapNotNull { station ->
                    station.availableVehicleTypes?.firstOrNull { it.vehicleTypeId == type.vehicleTypeId }?.let { toStation(station, it, location) }
                }
                if (offering.isEmpty()) continue
                // Header rows appear only when more than one type is listed, and a type that no
                // station offers gets no header.
                if (types.size > 1) rows.add(type)
                rows.addAll(offering)
            }
            // Replaces the rows that loadStationAvailability later searches.
            stationRows = rows
            updates.value = StationsUpdate.StationsReady(rows)
        }
    }

    /** The vehicle types free at [station] from [start] to [end] (the legacy flow's list). */
    fun loadAvailableVehicleTypes(station: Station, start: DateTime, end: DateTime) {
        carsharing.getAvailableVehicleTypes(station.id, start.toDate(), end.toDate(), ::fail) { types ->
            updates.value = StationsUpdate.AvailableTypesListed(types)
        }
    }

    /** Prices [station]'s vehicle type from [start] to [end]; the station becomes the chosen one. */
    fun loadStationAvailability(start: DateTime, end: DateTime, station: Station) {
        // A station without a vehicle type detail is not priced and sends nothing.
        val detail = station.vehicleTypeDetailUIModel ?: return
        // Priced without add-ons or reason; a failed estimate sends EstimateFailed instead of
        // going through fail.
        carsharing.getScheduledRentalEstimate(request(station, detail, start, end, null, null), {
            updates.value = StationsUpdate.EstimateFailed
        }) { price ->
            val row = stationRows.filterIsInstance<Station>().firstOrNull {
                it.id == station.id && it.vehicleTypeDetailUIModel?.vehicleTypeId == detail.vehicleTypeId
            } ?: station
            row.estimateDisplay = price.amountDisplay
            row.estimateType = price.type
            row.isAddonAvailable = price.isAddOnsAvailable
            row.vehicleTypeDetailUIModel?.price = price
            // Sends the whole row list, even when the row was not found in it and the given
            // station was priced instead.
            updates.value = StationsUpdate.BookingShown(stationRows, row)
        }
    }

    /**
     * The detail must carry a vehicle type, or the !! throws NullPointerException.
     */
    fun toVehicleTypeDetail(detail: AvailableVehicleTypeDetail): VehicleTypeDetail = toDetail(detail.vehicleType!!)

    fun selectedAddOns(): Map<AddOn, Boolean>? = chosenAddOns

    // ---------------------------------------------------------------- booking

    /** The first step of booking [station]'s vehicle type: its add-ons, if the market offers any. */
    fun createRental(station: Station, start: DateTime, end: DateTime, vehicleTypeDetail: VehicleTypeDetail?) {
        // Uses the given detail, else the station's; with neither, nothing happens and nothing is
        // sent.
        val detail = vehicleTypeDetail ?: station.vehicleTypeDetailUIModel ?: return
        val current = market ?: lordedex.getCurrentMarketIfAvailable()
        // Without add-ons enabled or a known market, the booking goes straight to the reason step
        // with no add-on choices.
        if (!isAddOnsEnabled() || current == null) {
            createReservation(detail, station, start, end, null)
            return
        }
        carsharing.getAvailableAddOns(detail.vehicleTypeId, detail.serviceId, start.toDate(), end.toDate(), station.id, ::fail) { list ->
            addOns = list
            if (list.isEmpty()) {
                createReservation(detail, station, start, end, null)
            } else {
                // The service lookup takes a Long; a non-numeric id, including the "" that
                // toDetail makes from a null, shows the add-ons without a service.
                val serviceId = detail.serviceId.toLongOrNull()
                if (serviceId == null) {
                    updates.value = StationsUpdate.ShowAddOns(Resource(list), null)
                    return@getAvailableAddOns
                }
                lordedex.getCarsharingService(serviceId, ::fail) { service ->
                    service?.timeZone?.let { zone -> timezoneCache.put(current.id, zone) }
                    updates.value = StationsUpdate.ShowAddOns(Resource(list), service)
                }
            }
        }
    }

    fun createRentalWithVehicleType(station: Station, start: DateTime, end: DateTime, vehicleTypeDetail: VehicleTypeDetail) =
        createRental(station, start, end, vehicleTypeDetail)

    /** With the add-ons chosen, the reservation waits for its reason. */
    fun createReservation(vehicleTypeDetail: VehicleTypeDetail?, station: Station?, start: DateTime?, end: DateTime?, addOns: Map<AddOn, Boolean>?) {
        // Only the add-on choices are kept, so the screen passes the booking again to
        // createReservationWithReason once it has the reason.
        chosenAddOns = addOns
        updates.value = StationsUpdate.ReasonRequested
    }

    /** Creates the reservation; the receipt follows. */
    fun createReservationWithReason(
        vehicleTypeDetail: VehicleTypeDetail?,
        station: Station,
        start: DateTime,
        end: DateTime,
        addOns: Map<AddOn, Boolean>?,
        reason: String
    ) {
        val detail = vehicleTypeDetail ?: station.vehicleTypeDetailUIModel ?: return
        chosenAddOns = addOns
        // Booking errors show as ShowError without going through fail, so postError is not called
        // for them.
        carsharing.createScheduledRental(request(station, detail, start, end, addOns, reason), {
            updates.value = StationsUpdate.ShowError(it)
        }) { rental ->
            updates.value = StationsUpdate.ShowRentalReceipt(Resource(rental))
        }
    }

    /**
     * Shared by estimate and booking. Times go as DateUtil date-time strings, each add-on with its
     * accepted flag becomes an AddOnRequest with its id as Int, and null add-ons stay null.
     */
    private fun request(
        station: Station,
        detail: VehicleTypeDetail,
        start: DateTime,
        end: DateTime,
        addOns: Map<AddOn, Boolean>?,
        reason: String?
    ) = ScheduledRentalRequest(
        station.id,
        detail.vehicleTypeId,
        detail.serviceId,
        DateUtil.formatToDateTimeString(start.toDate()),
        DateUtil.formatToDateTimeString(end.toDate()),
        addOns?.map { (addOn, accepted) -> ScheduledRentalRequest.AddOnRequest(addOn.id.toInt(), accepted) },
        reason
    )

    // ---------------------------------------------------------------- payment cards

    /** The customer's cards; [onSuccess] gets them once the screen has them. */
    fun fetchCreditCards(onError: (Error) -> Unit, onSuccess: (List<CreditCard>) -> Unit) {
        // When logged out, returns at once and neither callback is ever called.
        if (!isLoggedIn()) return
        lordedex.getPaymentCards(false, {
            // The error is wrapped as callback plus data on the main stream, not on the card
            // stream.
            updates.value = StationsUpdate.CallbackRequested({ error -> onError(error as Error) }, it)
        }) { cards ->
            cardUpdates.value = StationsUpdate.CardsLoaded(cards ?: emptyList(), onSuccess)
        }
    }

    /** As the other form; [refresh] also tells the screen the cards changed. */
    fun fetchCreditCards(refresh: Boolean, onError: (Error) -> Unit, onSuccess: (List<CreditCard>) -> Unit) {
        // Set before the request, so CardsRefreshed reaches the card stream ahead of this fetch's
        // CardsLoaded.
        if (refresh) cardUpdates.value = StationsUpdate.CardsRefreshed
        fetchCreditCards(onError, onSuccess)
    }

    // ---------------------------------------------------------------- helpers

    private fun toDetail(type: com.lordedex.api.impl.responses.VehicleType): VehicleTypeDetail = VehicleTypeDetail(
        type.imageUrlString,
        type.vehicleDisplayName,
        type.serviceId ?: "",
        type.vehicleTypeId,
        type.maximumNumberOfPassengers,
        type.estimatedFuelEfficiencyDisplay,
        isAvailable = type.isAvailable
    )

    /** The screen's station for [station], offering [type] (none for a plain map pin). */
    private fun toStation(
        station: com.lordedex.api.impl.responses.Station,
        type: com.lordedex.api.impl.responses.VehicleType?,
        from: LatLng
    ): Station? {
        // Stations without a location return null and drop out of every list built with
        // mapNotNull.
        val location = station.location ?: return null
        val meters = FloatArray(1)
        // The straight-line distance in meters is used only when the server gave no distance, and
        // it becomes a float string such as 1523.4.
        android.location.Location.distanceBetween(from.latitude, from.longitude, location.latitude, location.longitude, meters)
        // The detail is the offered type, or null for a plain pin; every type the station lists is
        // also attached.
        return Station(
            station.id,
            station.name ?: "",
            station.distance ?: meters[0].toString(),
            null,
            location,
            station.descriptionURL,
            station.codeName,
            type?.let { toDetail(it) },
            selectedCarsharingServiceForUser = station.selectedCarsharingService,
            vehicleTypes = station.availableVehicleTypes?.map { toDetail(it) },
            directionsNote = station.directionsNote
        )
    }

    /**
     * Error path of the loading calls: the parent's postError plus a ShowError update.
     */
    private fun fail(error: Error) {
        postError(error)
        updates.value = StationsUpdate.ShowError(error)
    }

    override fun onCleared() {
        // Stops the rental subscription before the view model goes away.
        stopUpdates()
        super.onCleared()
    }

    companion object {
        /** The vehicle-type entry that stands for every type. */
        const val ALL_VEHICLE_TYPES = "-1"
    }
}
