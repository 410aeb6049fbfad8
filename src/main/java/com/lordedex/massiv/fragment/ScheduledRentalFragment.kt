/*
 * Runs a map screen for booking a scheduled, station-based rental: the user picks a city, a
 * station or place, a start time and an end time in a bottom sheet, then a vehicle, and the
 * fragment asks StationsViewModel to create the rental. Input arrives through number pickers,
 * click listeners and Google map callbacks. Each handler either updates the selection fields or
 * calls the view model, whose answers come back as StationsUpdate events that handleStationsEvent
 * turns into picker contents and container visibility. The selection fields (selectedMarket,
 * selectedStation, startTime, endTime and their pending counterparts) are shared state read by
 * most steps, and AppConfig.showLegacySRFlow splits nearly every step into a legacy station-picker
 * path and a place-search path with vehicle types. Setup has a fixed order: the view model in
 * onCreate, bindings in onCreateView, listeners and the map in onViewCreated, observers in
 * onResume.
 */
package com.lordedex.massiv.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import app.binding.DateTimePickerLayoutBinding
import app.binding.DefaultPaymentCardBinding
import app.binding.DriveScheduleBinding
import app.binding.AvailableVehicleRecyclerBinding
import app.binding.PricingInfoBinding
import app.binding.ScheduleOptionsBinding
import app.binding.StationBasedRentalsBinding
import app.binding.VehicleTypeInfoBinding
import app.config.AppConfig
import app.config.DateFormatter
import app.config.GeoUtils
import app.config.FragmentTransactions
import app.torretix.StationsViewModel
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.massiv.adapter.AvailableVehicleAdapter
import com.lordedex.massiv.adapter.AvailableVehicleTypeAdapter
import com.lordedex.massiv.adapter.MapInfoWindowAdapter
import com.lordedex.massiv.adapter.VehicleStationAdapter
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleType
import com.lordedex.massiv.view.AvailableVehicleTypeView
import com.lordedex.massiv.view.AvailableVehicleView
import com.lordedex.massiv.enumerable.TravelMode
import com.toyotaconnected.share.R
import java.util.ArrayList
import java.util.Date
import org.joda.time.DateTime
import camera.MapRadiusControl
import app.dates.DateUtils
import map.MarketLayer
import sd.RentalCreationCallback
import sd.StationHost
import markers.BookingState
import mapmode.MarketMarkers
import app.model.PlaceDetail
import animation.BottomSheetAnimator
import android.os.Handler
import android.os.Looper
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.model.VehicleTypeDetail
import app.config.Analytics2
import app.config.MainActivityHelper
import app.config.ViewScrollUtils
import app.dates.toFormattedTimes
import com.lordedex.massiv.fragment.VehicleReservationDialogFragment
import android.text.format.DateFormat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import butterknife.internal.Utils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLngBounds
import app.config.DateFormatter.formatDate
import util.onSizeReady
import config.setReserveText
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.lordedex.api.utils.isCustomerInsideMarket
import app.config.DimensionUtils
import app.config.FeatureFlags
import java.util.Calendar
import util.BottomSheetUtils
import util.formatLocationName
import com.lordedex.api.impl.utils.runOnUiThread
import com.lordedex.massiv.fragment.CarsharingFragment.RentalState
import app.config.PermissionHelper
import app.config.Toaster
import app.market.MarketVisibilityResolver
import app.market.MarketSelector
import app.market.LoadMarketDataUseCase
import android.content.Intent
import android.net.Uri
import android.transition.TransitionManager
import androidx.core.view.isVisible
import app.availability.RentalStateManager
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.PolylineOptions
import com.lordedex.api.impl.responses.Price
import com.lordedex.api.impl.responses.Service
import com.lordedex.massiv.model.VehicleTypeInfo
import app.torretix.Resource
import map.MapStyleHelper
import route.RouteSegment
import app.availability.VerificationPendingHelper
import app.config.StringResources
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.ScheduledRental
import android.app.Dialog
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.view.ActionSheetFragment
import com.lordedex.massiv.view.DebouncingButton
import java.util.Objects
import base.BaseModel
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.model.MarkerOptions
import app.config.DialogFactory
import app.config.LoginRequiredHelper
import app.config.CalendarDialogHelper
import app.config.RentalDialogTexts
import events.VehicleTypeChangedEvent
import util.MarkerIcons
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import org.greenrobot.eventbus.EventBus
import util.collapseDelayed
import util.expandDelayed
import com.lordedex.api.utils.marketType
import interfaces.OnCalendarViewScheduledListener
import app.factory.StationsViewModelFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lordedex.massiv.view.DriverLicenseUpdateView
import app.config.Logger

/**
 * Shows station-based scheduled rentals: city, station and start/end pickers, plus station markers
 * and walking routes on a map.
 *
 * Screen for booking a scheduled, station-based rental. The market type is read from the fragment
 * arguments set in newInstance.
 *
 * Handles scheduled rental creation: start time, station and vehicle type selection.
 */
class ScheduledRentalFragment : BaseAboutDialogFragment(), StationSelectionHost.StationSelectionListener,
    InsuranceAddonBottomSheetFragment.OnScheduledListener, VehicleReservationDialogFragment.OnNicknameListener,
    LocationSearchBottomSheet.OnPlaceSelectedListener, RentalReceiptSheet.RentalReceiptListener, StationHost,
    RentalCreationCallback, OnCalendarViewScheduledListener {
    /**
     * Root binding for the whole screen; the child bindings below are taken from its included
     * layouts in onCreateView, so none of them can be used before that callback has run.
     */
    private lateinit var binding: StationBasedRentalsBinding
    /**
     * Binding for the city, station, start and end pickers and their text fields; most of the step
     * switching is done by toggling its containers.
     */
    private lateinit var dateTimeSelectorLayoutBinding: DateTimePickerLayoutBinding
    private lateinit var layoutReservedBinding: VehicleTypeInfoBinding
    private lateinit var layoutOdSrSwitchBinding: ScheduleOptionsBinding
    private lateinit var defaultPaymentCardViewBinding: DefaultPaymentCardBinding
    private lateinit var layoutStationVehiclesSelectionBinding: AvailableVehicleRecyclerBinding
    private lateinit var itemSwitchDriveScheduleBinding: DriveScheduleBinding
    private lateinit var bottomBinding: PricingInfoBinding

    /**
     * Assigned in onCreate only while an activity is attached; every data request and the
     * StationsUpdate stream go through it, so any access before onCreate throws as an
     * uninitialized lateinit.
     */
    private lateinit var stationsViewModel : StationsViewModel

    /**
     * Set in onMapReady and null until then, which is why map calls elsewhere go through safe
     * calls.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Delegates to lazyController, so the first read builds a MapRadiusControl from googleMap and
     * throws if the map is still null; drawMarkets reads it only after checking that a map was
     * passed in.
     */
    private val vehicleViewModel: MapRadiusControl by lazy { getLazyViewModel() }

    /**
     * Helpers that take the fragment as an explicit argument; being inside the class they can
     * reach its private members.
     */
    companion object {
        @JvmStatic
        fun newInstance(marketType: MarketType): ScheduledRentalFragment =
            ScheduledRentalFragment().apply {
                // onViewCreated reads this key back with an unchecked cast to MarketType, so the
                // fragment needs to be created through newInstance for that cast to succeed.
                arguments = Bundle().apply { putSerializable("market_type", marketType) }
            }

        private const val ROUTE_MAX_WALKING_DISTANCE: Double = 1609.34 // 1 mile

        /**
         * Runs 100 ms after showAvailableVehicleTypes adds items, so that the first child is laid
         * out and can be measured.
         */
        private fun scrollVehicleListToStart(fragment: ScheduledRentalFragment) {
            val vehicleList = fragment.layoutStationVehiclesSelectionBinding.vehicleRecycler

            //FM:Center align horizontal vehicle list to proper alignment.
            vehicleList.getChildAt(0)?.let { childView ->
                if (vehicleList.paddingLeft == 0) {
                    ViewScrollUtils.onSizeReady(childView) { listWidth, paddingLeft ->
                        centerVehicleList(fragment, listWidth, paddingLeft)
                    }
                }
            }

            // marketVehicleAdapter exists only in the legacy flow; outside it the safe call skips
            // the refresh.
            fragment.marketVehicleAdapter?.notifyDataSetChanged()

            // Clear the fling listener before attaching the snap helper.
            vehicleList.onFlingListener = null

            // Attach the snap helper to the vehicle list.
            val snapHelper = fragment.createVehicleSnapHelper()
            snapHelper.attachToRecyclerView(vehicleList)

        }

        /**
         * Pads both sides by half the measured width of the first child so that item can sit in
         * the middle; for a 300 px child that is 150 px left and right. A width of 0 means the
         * view was not measured yet, and nothing is changed.
         */
        private fun centerVehicleList(fragment: ScheduledRentalFragment, listWidth: Int, paddingLeft: Int) {
            if (listWidth > 0) {
                //FM:Set padding equally on both sides to center the item.
                fragment.layoutStationVehiclesSelectionBinding.vehicleRecycler.setPadding(listWidth / 2, 0, listWidth / 2, 0)
                // scroll the view to index 0 to focus the correct item view.
                fragment.layoutStationVehiclesSelectionBinding.vehicleRecycler.smoothScrollToPosition(0)
            }
        }

        /**
         * Equals Int.MAX_VALUE / 2, the same start offset that showVehicleTypeList computes
         * inline.
         */
        private const val VEHICLE_TYPE_REPEAT = 1073741823

        /**
         * Tapping the end time field reopens the end pickers and reloads end times for the
         * selected station from the committed start time.
         */
        private fun onEndTimeClick(fragment: ScheduledRentalFragment, view: View) {
            fragment.showEndTimeSelection()
            fragment.refreshStationsWithTime()
        }

        /**
         * GPS button: the camera animates to the current location and stations are fetched only
         * when the animation finishes; a cancelled animation fetches nothing.
         */
        private fun onMyLocationClick(fragment: ScheduledRentalFragment, view: View) {
            fragment.animateCameraToCurrentLocation {
                fragment.stationsViewModel.fetchStations()
            }
        }

        /**
         * Directions go to selectedStation, not to the station behind the tapped marker.
         */
        private fun onInfoWindowClick(fragment: ScheduledRentalFragment, marker: Marker) {
            fragment.showStationDirections()
        }

        /**
         * Map setup: stores the map, styles it, wires the info window and click listeners, turns
         * on the my-location layer when permitted, restores the market and finally sets up the
         * bottom sheet, which pads this map as the sheet moves.
         */
        private fun onMapReady(fragment: ScheduledRentalFragment, googleMap: GoogleMap) {
            fragment.googleMap = googleMap
            MapStyleHelper(googleMap).applyStyle()
            fragment.infoWindowAdapter = MapInfoWindowAdapter(fragment.requireContext())
            fragment.googleMap?.apply {
                uiSettings?.isAllGesturesEnabled = true
                uiSettings?.isRotateGesturesEnabled = false
                uiSettings?.isZoomControlsEnabled = false
                uiSettings?.isIndoorLevelPickerEnabled = false
                uiSettings?.isMapToolbarEnabled = false
                uiSettings?.isMyLocationButtonEnabled = false
                isIndoorEnabled = false
                if (!fragment::infoWindowAdapter.isInitialized) {
                    fragment.infoWindowAdapter = MapInfoWindowAdapter(fragment.requireContext())
                }
                setInfoWindowAdapter(fragment.infoWindowAdapter)
                setOnInfoWindowClickListener(fragment.infoWindowClickListener)
                setOnMarkerClickListener(fragment.markerClickListener)
                setOnMapClickListener { onMapClick(fragment, it) }
            }
            // With location permission the blue dot is shown, the camera jumps to the last known
            // location after a 500 ms delay, and the current location becomes the search origin.
            if (PermissionHelper.hasLocationPermission(fragment.context)) {
                fragment.googleMap?.isMyLocationEnabled = true
                val latLng = fragment.stationsViewModel.lastLocation
                // Give the map a moment before moving to the user's location
                Handler().postDelayed({ moveToLocation(fragment, latLng) }, 500L)
                fragment.useCurrentLocation()
            }
            // restoreMarket either fetches the market list or reuses the saved market;
            // setupBottomSheet comes last because its layout listener pads the map that is now
            // set.
            fragment.restoreMarket()
            fragment.setupBottomSheet()
        }

        /**
         * A map tap only forgets chosenStation; selectedStation and the pickers keep their values.
         */
        private fun onMapClick(fragment: ScheduledRentalFragment, latLng: LatLng) {
            fragment.chosenStation = null
        }

        private fun moveToLocation(
            fragment: ScheduledRentalFragment,
            latLng: LatLng
        ) {
            fragment.moveCameraTo(latLng)
        }

        /**
         * Market markers open or select a market; station markers select the station and expand
         * the sheet.
         */
        private fun onMarkerClick2(
            fragment: ScheduledRentalFragment,
            it: Marker
        ): Boolean {
            val tag = it.tag
            if (tag is Market) {
                val data = AnalyticsData()
                data.addEntry(fragment.getString(R.string.market_key), tag.id)
                data.addEntry(fragment.getString(R.string.market_name),
                    tag.name.orEmpty())

                Analytics2.trackEventWithData(
                    fragment.getString(R.string.market_selection_click),
                    "button", data
                )

                // On-demand markets are handed to MainActivity; any other market is zoomed to and
                // selected in the view model.
                if (tag.marketType == MarketType.ON_DEMAND) {
                    MainActivityHelper.forActivity(fragment.activity as MainActivity).openMarket(tag)
                } else {
                    fragment.moveCameraToMarket(tag)
                    fragment.stationsViewModel.selectMarket(tag)
                }
            } else if (tag is Station) {
                // The station is looked up by id in the current list, so a marker left over from
                // an older load selects nothing, although the sheet still expands.
                val requiredStation = fragment.stations.firstOrNull { stationItem ->
                    stationItem.id == tag.id
                }

                requiredStation?.let { station ->

                    if (fragment.chosenStation?.id == tag.id) {
                        fragment.showStationDirections()
                    }
                    fragment.selectStation(station)
                    // Keeps the legacy station picker in step with the tapped marker by list
                    // index.
                    if (AppConfig.showLegacySRFlow) {
                        fragment.dateTimeSelectorLayoutBinding.pickerStations.value =
                            fragment.stations.indexOf(station)
                    }
                }
                BottomSheetUtils.expand(fragment.bottomSheetBehavior)
                // Returning true consumes the click, so the map does not run its default behavior
                // of centering on the marker and opening its info window.
                return true
            }
            return true
        }

        /**
         * Reserve button handler. selectedVehicleType2 is set only by the legacy snap helper, so
         * outside the legacy flow the detail passed on is null and booking falls back to the
         * station chosen in the vehicle type list.
         */
        private fun onConfirmClick2(fragment: ScheduledRentalFragment, it: View) {

            val vehicleTypeInfo = if (fragment.selectedVehicleType2 != null) {
                fragment.selectedVehicleType2?.let { it1 ->
                    fragment.stationsViewModel.toVehicleTypeDetail(
                        it1
                    )
                }
            } else {
                null
            }

            // Booking always goes through the eligibility check rather than reserving directly.
            fragment.checkEligibilityAndBook(fragment.selectedStation, fragment.startTime, fragment.endTime, vehicleTypeInfo)
        }

        /**
         * Scrolling the city picker only stages a market; it is committed when the confirm button
         * runs handlePendingClick. The picker range is 0 to markets.size - 1, so newIndex stays
         * inside the list.
         */
        private fun onMarketPickerChanged(
            fragment: ScheduledRentalFragment,
            picker: NumberPicker,
            oldVal: Int,
            newIndex: Int
        ) {
            if (fragment.markets.isNotEmpty())
                fragment.pendingMarket = fragment.markets[newIndex]
        }

        private fun getHomeShownMessage(fragment: ScheduledRentalFragment) = fragment.getString(R.string.scheduled_rental_create_home_shown)

        /**
         * Confirm button handler. The button tag, set by setConfirmButtonState, names the current
         * step; the staged value is committed first, the legacy city step reloads stations, the
         * tap is tracked, and then the next step is shown.
         */
        private fun onSelectionButtonClick(fragment: ScheduledRentalFragment, it: View) {
            fragment.handlePendingClick(it.tag.toString())
            if (AppConfig.showLegacySRFlow) {
                if (fragment.binding.buttonSelectScheduledRental.tag.toString()
                    == fragment.resources.getText(R.string.scheduled_rental_create_set_city_clicked)
                ) {
                    // Shows the outlines of both the saved and the newly selected market, then
                    // keeps the loading dialog up: with boundsAnimationPending set,
                    // populateStartTimes and populateEndTimePicker do not reset it.
                    fragment.stationsViewModel.savedMarket
                        ?.let { it1 -> fragment.disposables?.showMarket(it1) }
                    fragment.selectedMarket?.let { it1 -> fragment.disposables?.showMarket(it1) }
                    val dialog = fragment.dialog
                    dialog?.show()
                    fragment.boundsAnimationPending = true
                    fragment.selectedMarket?.let { it1 -> fragment.stationsViewModel.setCurrentMarket(it1) }
                    // Without a station yet, stations are loaded for the saved market, or for all
                    // markets when none is saved.
                    if(fragment.selectedStation == null){
                        val location = fragment.stationsViewModel.savedMarket
                        if(location == null){
                            fragment.stationsViewModel.loadAllStations()
                        } else {
                            fragment.stationsViewModel.loadStations(location)
                        }
                    }
                }
            }

            Analytics2.trackEvent(fragment.binding.buttonSelectScheduledRental.tag.toString(), "button")

            // Market, station and start are known but no end: if the pickers are on screen the end
            // step is shown again and end times are reloaded; otherwise showNextSelection opens
            // whichever step is still missing.
            if (fragment.selectedMarket != null && fragment.selectedStation != null
                && fragment.startTime != null && fragment.endTime == null
            ) {
                if (fragment.dateTimeSelectorLayoutBinding.containerDatetimePickers.visibility == View.VISIBLE) {
                    fragment.refreshMapAndStations()
                } else {
                    fragment.showNextSelection()
                }
            } else {
                fragment.showNextSelection()
            }

            // After the end time is confirmed the pickers collapse into the summary view.
            if (it.tag.equals(
                    fragment.resources.getText(R.string.scheduled_rental_create_set_scheduled_rental_endtime_clicked))
            ) {
                fragment.applyViewState()
            }
        }

        /**
         * Start time field handler. In the legacy flow, while the start picker has no labels yet,
         * the station is reserved in the view model when a start is staged; the start picker is
         * then shown in both flows.
         */
        private fun onDoneButtonClick(fragment: ScheduledRentalFragment, it: View) {
            if (AppConfig.showLegacySRFlow && fragment.dateTimeSelectorLayoutBinding.pickerStartTime.displayedValues == null) {
                fragment.selectedStation?.let { station ->
                    fragment.pendingStartTime?.let {
                        fragment.stationsViewModel.reserveStation(station)
                    }
                }
            }
            fragment.showStartTimePicker()
        }
    }

    /**
     * Created in onMapReady or onViewCreated, whichever runs first, and set on the map as its info
     * window adapter.
     */
    private lateinit var infoWindowAdapter: MapInfoWindowAdapter
    private var vehicleAdapter: AvailableVehicleTypeAdapter? = null
    private lateinit var stationVehicleTypeAdapter: VehicleStationAdapter

    /**
     * Held so onDestroyView can drop the map fragment with the view.
     */
    private var mapFragment: SupportMapFragment? = null

    /**
     * The committed city, set by selectMarket, restoreMarket and the MarketSelected event;
     * showNextSelection starts from the city step while it is null.
     */
    private var selectedMarket: Market? = null
    /**
     * The station last tapped or selected, used only to spot a repeated marker tap; a map tap
     * clears it.
     */
    private var chosenStation: Station? = null
    /**
     * The view model's market as of the last onMarketStateChanged. On a fresh instance it is still
     * null when onViewCreated reads it, because it is only set while handling events, and
     * observing starts in onResume.
     */
    private var currentMarket: Market? = null

    /**
     * The station the booking is for; clearing it, as a place search or the current location does,
     * moves the search origin to placeDetail.
     */
    private var selectedStation: Station? = null
    /**
     * Mirrors the city picker: picker index i is markets[i].
     */
    private val markets: MutableList<Market> = ArrayList()
    /**
     * Mirrors the station markers and the legacy station picker: index i is stations[i].
     */
    private val stations: MutableList<Station> = ArrayList()

    /**
     * Committed start and end of the rental; the pickers write to pending fields first and these
     * change only on confirm.
     */
    private var startTime: DateTime? = null
    /**
     * Legacy start time under the start time picker.
     */
    private var pendingStartTime: DateTime? = null
    private var endTime: DateTime? = null

    /**
     * Legacy end date under the end date picker.
     */
    private var pendingEndTime: DateTime? = null

    /**
     * Key of the start date currently shown, used to look up that date's times.
     */
    private var selectedStartDateKey: String? = null
    private lateinit var selectedEndDateKey: String

    /**
     * End time under the end pickers; applyEndTime copies it into endTime.
     */
    private var endDateTime: DateTime? = null

    /**
     * Start time under the start pickers; updateDateDisplay copies it into startTime.
     */
    private var pendingDateTime: DateTime? = null

    /**
     * Rental state derived in updateRentalState and sent with the search radius in
     * setSearchRadius.
     */
    private var listener: CarsharingFragment.RentalState = CarsharingFragment.RentalState.VEHICLE_SELECTION

    /**
     * Add-on choices from onScheduled, kept so onNicknameEntered can pass the same selection with
     * a reason.
     */
    private var addOnSelections: Map<AddOn, Boolean>? = null

    lateinit var bottomSheetFrame: FrameLayout
    private var bottomSheetAnimator: BottomSheetAnimator? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private var isBoundsAnimationPending: Boolean = false

    private var isFormDirty: Boolean = true
    /*FM:Enable available date selection*/
    private var isDateSelectable: Boolean = true

    /**
     * Values staged by the city and station pickers, committed by handlePendingClick when the
     * confirm button is tapped.
     */
    private var pendingMarket: Market? = null
    private var pendingStation: Station? = null

    /**
     * Vehicle type chosen outside the legacy flow, from the snap helper or the last type of a new
     * list; isSearchReady requires it there.
     */
    private var selectedVehicleType: VehicleType? = null
    /** The vehicle type currently selected for booking. */
    private var selectedVehicleType2: AvailableVehicleTypeDetail? = null

    /**
     * Taken from LocationUtil each time stations load and used as the origin for routes and
     * directions.
     */
    private var userLatLng: LatLng? = null
    /**
     * Pin for a searched place; created once, then moved on later searches, and removed when a
     * station is selected.
     */
    private var stationMarker: Marker? = null
    /**
     * The single walking route on the map; it is removed before another is drawn.
     */
    private var routePolyline: Polyline? = null

    /*FM: object to update the selection for scheduled rental*/
    private var bookingState: BookingState? = null
    /**
     * Search origin when no station is selected: the current location or a place from the search
     * sheet; fetchAvailableVehicles prefers it over the station.
     */
    private var placeDetail: PlaceDetail? = null
    /**
     * Date from the last StartDateUpdated event, passed on to the timeline screen.
     */
    private var selectedDate: Date? = null
    lateinit var pendingVerificationLayout: View
    private lateinit var et_city: TextInputEditText
    private lateinit var defaultPaymentCardText: TextView
    private var availableVehicleTypeView: AvailableVehicleTypeView? = null
    private var availableVehicleView: AvailableVehicleView? = null
    /**
     * Cards from the last CardsLoaded event; the booking host gets this list and the default card
     * row reads its in-use card.
     */
    private var creditCards: ArrayList<CreditCard> = ArrayList<CreditCard>()
    /**
     * Market outlines on the map, replaced as a whole in drawMarkets and cleared in onDestroyView.
     */
    private var disposables: MarketLayer? = null

    /**
     * Legacy adapter for available vehicles; null outside the legacy flow.
     */
    private var marketVehicleAdapter: AvailableVehicleAdapter? = null
    /**
     * Set when a market or station is picked so populateStartTimes commits the first start time
     * once, then clears it.
     */
    private var formDirty = false
    /**
     * While true, populateStartTimes and populateEndTimePicker keep the loading dialog instead of
     * resetting it; zoomToStationBounds clears it.
     */
    private var boundsAnimationPending = false
    /**
     * Built on first use, after the map exists, since createRadiusControl requires a non-null map.
     */
    private val lazyController: Lazy<MapRadiusControl> = lazy { createRadiusControl() }
    lateinit var stationBottomSheet: FrameLayout
    /**
     * Shown or hidden by MarketDisplayChanged events and cancelled in onPause.
     */
    private lateinit var stationsBottomSheetViewAnimator: BottomSheetAnimator
    private lateinit var verificationPendingViewBinding: PricingInfoBinding

    /**
     * The lint warning is suppressed because onMapReady turns on the location layer only after
     * PermissionHelper reports the permission.
     */
    @SuppressLint("MissingPermission")
    private val mapReadyCallback: OnMapReadyCallback = OnMapReadyCallback { googleMap ->
        onMapReady(this, googleMap)
    }


    /**
     * Which step the confirm button commits; setConfirmButtonState maps each value to a text and a
     * tag.
     */
    enum class SelectionField {
        START_TIME, END_TIME, STATION, CITY
    }

    /**
     * Bound to the on-demand switch and the drive-schedule switch in onViewCreated; both open
     * market selection in MainActivity.
     */
    private val dateClickListener: View.OnClickListener = View.OnClickListener { v ->
        onFooterClick(
            v
        )
    }

    /**
     * Bound to the GPS button: recenters on the user and fetches stations.
     */
    private val driveNowClickListener: View.OnClickListener = View.OnClickListener { v ->
        onMyLocationClick(
            this,
            v
        )
    }

    /**
     * Bound to the confirm button; runs the step flow in onSelectionButtonClick.
     */
    private val endDateClickListener: View.OnClickListener = View.OnClickListener { v ->
        onSelectionButtonClick(
            this,
            v
        )
    }

    /**
     * Bound to the reserve button; books through onConfirmClick2.
     */
    private val endTimeClickListener: View.OnClickListener = View.OnClickListener { v ->
        onConfirmClick2(
            this,
            v
        )
    }

    /**
     * Bound to the station field; opens the station picker step.
     */
    private val startDateClickListener: View.OnClickListener = View.OnClickListener { v ->
        onStationSelectorClicked(
            this,
            v
        )
    }

    /**
     * Bound to the start time field; runs onDoneButtonClick.
     */
    private val marketClickListener: View.OnClickListener = View.OnClickListener { v ->
        onDoneButtonClick(
            this,
            v
        )
    }

    /**
     * Bound to the end time field; reopens the end pickers.
     */
    private val endTimeClickListener2: View.OnClickListener = View.OnClickListener { v ->
        onEndTimeClick(
            this,
            v
        )
    }

    /**
     * Bound to the start date picker; showPickerDates also calls it with (null, 0, 0) so the times
     * for the first date fill in at once.
     */
    private val pickerValueListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker?, oldVal: Int, newVal: Int ->
            onPickerValueChanged(
                this,
                picker,
                oldVal,
                newVal
            )
        }

    /**
     * Bound to the start time picker; populateStartTimes calls it with (null, 0, 0) to stage the
     * first time.
     */
    private val endDateChangeListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker?, oldVal: Int, newVal: Int ->
            onTimeValueChange(
                picker,
                oldVal,
                newVal
            )
        }

    /**
     * Bound to the end date picker; populateEndDates calls it with (null, 0, 0) to fill the times
     * of the first end date.
     */
    private val endDateListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker?, oldVal: Int, newVal: Int ->
            onStartDateChanged(
                this,
                picker,
                oldVal,
                newVal
            )
        }

    /**
     * Bound to the end time picker; populateEndTimePicker calls it with (null, 0, 0) to stage the
     * first end time.
     */
    private val endDayPickerListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker?, oldVal: Int, newVal: Int ->
            onEndTimeChanged(
                this,
                picker,
                oldVal,
                newVal
            )
        }

    /**
     * Station and market marker taps.
     */
    private val markerClickListener: GoogleMap.OnMarkerClickListener =
        GoogleMap.OnMarkerClickListener { marker: Marker -> onMarkerClick2(this, marker) }

    /**
     * Info window taps open directions.
     */
    private val infoWindowClickListener: GoogleMap.OnInfoWindowClickListener =
        GoogleMap.OnInfoWindowClickListener { marker: Marker ->
            onInfoWindowClick(
                this,
                marker
            )
        }

    /**
     * Bound to the city field when more than one market is offered; opens the city step.
     */
    private val cityClickListener: View.OnClickListener = View.OnClickListener { v ->
        onBottomSheetButtonClick(
            v
        )
    }

    /**
     * Bound to the station picker: stages the station and previews it on the map.
     */
    private val endMinutePickerListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            onStationValueChange(
                picker,
                oldVal,
                newVal
            )
        }

    /**
     * Bound to the city picker: stages the market.
     */
    private val endHourPickerListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            onMarketPickerChanged(
                this,
                picker,
                oldVal,
                newVal
            )
        }

    /** The next step of the legacy selection: city, station, pickup, then return. */
    private fun showNextSelection() {
        // Opens the first missing step in the order city, station, start, end; the station step
        // counts only in the legacy flow, since otherwise a place can stand in for a station. With
        // all four set, the summary layout is shown.
        when {
            selectedMarket == null -> showCitySelection()
            selectedStation == null && AppConfig.showLegacySRFlow -> showStationSelection()
            startTime == null -> showStartTimePicker()
            endTime == null -> showEndTimeSelection()
            else -> resetMapLayout()
        }
    }

    /** Whether [end] is a return after the chosen pickup. */
    private fun returnWhenStartTimeInvalidate(end: DateTime?): Boolean {
        // No start means no valid end; an end equal to the start is rejected too, since isAfter is
        // strict.
        val start = startTime ?: return false
        return end != null && end.isAfter(start)
    }

    /** The stations on the map again, as the camera settles somewhere new. */
    private fun refreshVehicles() {
        // Called when a camera animation ends or is cancelled and on ReloadStations.
        stationsViewModel.refreshStations()
    }

    /**
     * Removes the previous route and highlights the station. With a known user position no more
     * than 1609.34 m away, the camera frames both points and walking directions are requested; the
     * route comes back as RouteDrawn. Farther stations get neither route nor camera move here.
     */
    private fun showStationRoute(station: Station) {
        routePolyline?.let {
            it.remove()
            routePolyline = null
        }
        bookingState?.highlightStation(station)
        userLatLng?.let { userPosition ->
            val userLat = LatLng(
                userPosition.latitude,
                userPosition.longitude
            )
            val stationPosition = LatLng(
                station.location.latitude,
                station.location.longitude
            )
            val distance: Double = GeoUtils.distance(
                userLat,
                stationPosition
            )
            // A walking route is only requested for stations within walking distance.
            if (distance <= ROUTE_MAX_WALKING_DISTANCE) {
                zoomToStationBounds(station)
                val ctx: Context? = context
                // The key is read only while a context is attached; without one no request is
                // made.
                val apiKey = if (ctx == null) null else AppConfig.googleMapsApiKey
                if (apiKey != null) {
                    stationsViewModel.requestDirections(
                        stationPosition,
                        userLat,
                        TravelMode.WALKING,
                        apiKey
                    )
                }
            }
        }
    }

    /**
     * Fills the city picker. A null or empty list only hides progress and leaves the old contents;
     * a single market hides the city row and drops its click listener, since there is nothing to
     * choose.
     */
    private fun populateCityPicker(markets: List<Market>?) {
        hideProgress()
        val selectedMarketName = selectedMarket?.name
        val displayedNames = ArrayList<String>()
        if (markets != null && !markets.isEmpty()) {
            if (markets.size == 1) {
                et_city.setOnClickListener(null)
                dateTimeSelectorLayoutBinding.containerCity.visibility = View.GONE
            } else {
                et_city.setOnClickListener(cityClickListener)
                dateTimeSelectorLayoutBinding.containerCity.visibility = View.VISIBLE
            }
            this.markets.clear()
            this.markets.addAll(markets)
            dateTimeSelectorLayoutBinding.pickerCity.visibility = View.VISIBLE
            dateTimeSelectorLayoutBinding.pickerCity.minValue = 0
            // Three markets give a picker range of 0 to 2, matching the list indices.
            dateTimeSelectorLayoutBinding.pickerCity.maxValue = markets.size - 1
            for (market in markets) {
                displayedNames.add(market.name.orEmpty())
            }
            dateTimeSelectorLayoutBinding.pickerCity.displayedValues = displayedNames
                .toTypedArray()
            // Preselects the committed market by name.
            dateTimeSelectorLayoutBinding.pickerCity.value = displayedNames.indexOf(selectedMarketName)
        }
    }

    /**
     * End date picker handler. The legacy flow looks the end date up by index and reloads end
     * times for the station and start. The other flow fills the time picker with the times of the
     * date now under the picker and stages one of them, ignoring indices past the key list.
     */
    private fun onStartDateChanged(
        fragment: ScheduledRentalFragment,
        picker: NumberPicker?,
        oldVal: Int,
        newVal: Int
    ) {
        if (AppConfig.showLegacySRFlow) {
            val endDate = fragment.stationsViewModel.getEndDateAt(newVal)
            if (endDate != null) {
                fragment.pendingEndTime = endDate
                val station = fragment.selectedStation
                if (station != null) {
                    val start = fragment.startTime
                    if (start != null) {
                        fragment.stationsViewModel.loadEndTimes(station, start, endDate)
                    }
                }
            }
        } else {
            val endDateKeys = fragment.stationsViewModel.getEndDateKeys()
            if (endDateKeys.isNotEmpty() && newVal < endDateKeys.size) {
                val pickedKey = endDateKeys[newVal]
                val endTimes = fragment.stationsViewModel.getEndTimesByDate()[
                    endDateKeys[fragment.dateTimeSelectorLayoutBinding.pickerEndDate.value]
                ]
                if (endTimes != null) {
                    val endTimePicker = fragment.dateTimeSelectorLayoutBinding.pickerEndTime
                    val timeFormat = DateFormatter.getTimeFormatAsPerDeviceSettings(fragment.context)
                    fragment.setPickerValues(endTimePicker, DateUtils.toDisplayStrings(endTimes, timeFormat))
                    fragment.endDateTime =
                        endTimes[fragment.dateTimeSelectorLayoutBinding.pickerEndTime.value]
                }
                // Whatever time the picker showed, endDateTime ends up at the first time of the
                // date under the picker.
                fragment.selectedEndDateKey =
                    endDateKeys[fragment.dateTimeSelectorLayoutBinding.pickerEndDate.value]
                val keyTimes = fragment.stationsViewModel.getEndTimesByDate()[fragment.selectedEndDateKey]
                if (keyTimes != null) {
                    fragment.endDateTime = keyTimes.first()
                }
            }
        }
    }

    /**
     * Needs both the list and a map. Old outlines are cleared and rebuilt, the selected market is
     * shown, and camera move and idle events go to the radius control, which is created here on
     * first access from this non-null map.
     */
    private fun drawMarkets(markets: List<Market>?, selectedMarket: Market?, map: GoogleMap?) {
        if (markets == null || map == null) {
            return
        }
        disposables?.clear()
        disposables = MarketMarkers(requireActivity(), map, markets)
        if (selectedMarket != null) {
            disposables?.showMarket(selectedMarket)
        }
        map.setOnCameraMoveListener(vehicleViewModel)
        map.setOnCameraIdleListener(vehicleViewModel)
    }

    /**
     * A null list is ignored. An empty list clears the committed end and both end pickers and
     * hides them; a non-empty one fills the date picker and stages its first date through the
     * listener.
     */
    private fun populateEndDates(dates: List<DateTime>?) {
        if (dates == null) {
            return
        }
        if (!dates.isEmpty()) {
            dateTimeSelectorLayoutBinding.pickerEndDate.visibility = View.VISIBLE

            populateDatePicker(
                dates,
                dateTimeSelectorLayoutBinding.pickerEndDate,
                getString(R.string.station_date_month_day),
                true
            )

            endDateListener.onValueChange(null, 0, 0)
        } else {
            clearEndTime()

            // Labels are dropped before the range shrinks to 0..0, the same order setPickerValues
            // uses.
            dateTimeSelectorLayoutBinding.pickerEndDate.displayedValues = null
            dateTimeSelectorLayoutBinding.pickerEndTime.displayedValues = null

            dateTimeSelectorLayoutBinding.pickerEndDate.minValue = 0
            dateTimeSelectorLayoutBinding.pickerEndDate.maxValue = 0

            dateTimeSelectorLayoutBinding.pickerEndTime.minValue = 0
            dateTimeSelectorLayoutBinding.pickerEndTime.maxValue = 0

            dateTimeSelectorLayoutBinding.pickerEndDate.visibility = View.INVISIBLE
            dateTimeSelectorLayoutBinding.pickerEndTime.visibility = View.INVISIBLE

            pendingEndTime = null
            endDateTime = null
        }
    }

    private fun moveCameraToPosition(fragment: ScheduledRentalFragment, position: LatLng) {
        fragment.moveCameraTo(position)
    }

    /**
     * Replaces the station list and markers. The selected station is cleared first and its name
     * remembered; an empty result clears all selections instead. Either way the loading dialog is
     * reset at the end.
     */
    private fun populateStations(stations: List<Station>) {
        val previousStationName = if (selectedStation == null) null else selectedStation!!.name
        selectedStation = null
        val displayedStations = ArrayList<String>()
        if (!stations.isEmpty()) {
            this.stations.clear()
            this.stations.addAll(stations)
            if (AppConfig.showLegacySRFlow) {
                // With one station the picker has nothing to offer, so the field is not clickable
                // and the arrow is hidden.
                if (stations.size == 1) {
                    dateTimeSelectorLayoutBinding.etStation.setOnClickListener(null)
                    dateTimeSelectorLayoutBinding.stationDownArrow.visibility = View.GONE
                } else {
                    dateTimeSelectorLayoutBinding.etStation.setOnClickListener(startDateClickListener)
                    dateTimeSelectorLayoutBinding.stationDownArrow.visibility = View.VISIBLE
                }
                dateTimeSelectorLayoutBinding.pickerStations.visibility = View.VISIBLE
                dateTimeSelectorLayoutBinding.pickerStations.displayedValues = null
                dateTimeSelectorLayoutBinding.pickerStations.minValue = 0
                dateTimeSelectorLayoutBinding.pickerStations.maxValue = stations.size - 1
            }

            val map = googleMap

            if (map != null) {
                // Markers are rebuilt from scratch on every load; the BookingState is recreated
                // only when the map changed.
                if (bookingState == null || bookingState!!.getGoogleMap() != map) {
                    bookingState = BookingState(map, requireContext())
                }
                bookingState?.clearMarkers()
                bookingState?.addStations(stations)
            }

            if (AppConfig.showLegacySRFlow) {
                for (station in stations) {
                    displayedStations.add(station.name)
                }
                dateTimeSelectorLayoutBinding.pickerStations.displayedValues = displayedStations
                    .toTypedArray()
                // The picker returns to the station chosen before the reload; in the legacy flow
                // selectFirstStation then selects stations[0] and sets the picker to 0.
                dateTimeSelectorLayoutBinding.pickerStations.value =
                    displayedStations.indexOf(previousStationName)
            }

            this.userLatLng = LocationUtil.latLng
            if (AppConfig.showLegacySRFlow) {
                selectFirstStation()
            }
        } else {
            resetSelections()
        }
        resetDialogContent()
    }

    /**
     * End time picker handler: stages endDateTime only; endTime changes when the end step is
     * confirmed through applyEndTime.
     */
    private fun onEndTimeChanged(
        fragment: ScheduledRentalFragment,
        picker: NumberPicker?,
        oldVal: Int,
        newVal: Int
    ) {
        if (AppConfig.showLegacySRFlow) {
            val endTime = fragment.stationsViewModel.getEndTimeAt(newVal)
            if (endTime != null) {
                fragment.endDateTime = endTime
            }
        } else {
            val endDateKeys = fragment.stationsViewModel.getEndDateKeys()
            val endTimes = fragment.stationsViewModel.getEndTimesByDate()[
                endDateKeys[fragment.dateTimeSelectorLayoutBinding.pickerEndDate.value]
            ]
            if (endTimes != null) {
                fragment.endDateTime = endTimes[newVal]
            }
        }
    }

    /**
     * Shows an existing booking host fragment by its class-name tag.
     */
    private fun showRideDialog() {
        FragmentTransactions.show(
            childFragmentManager,
            StationSelectionHost::class.java.simpleName
        )
    }

    /**
     * Writes the name into the legacy station field or the location field and returns it. The
     * legacy flow also reveals the station row and start date picker and hides the city row. A
     * missing field throws.
     */
    private fun bindLocationField2(name: String, isStation: Boolean): TextInputEditText {
        val locationField =
            if (AppConfig.showLegacySRFlow) dateTimeSelectorLayoutBinding.etStation else binding.etLocation
        val locationLabel =
            if (AppConfig.showLegacySRFlow) dateTimeSelectorLayoutBinding.containerStation else if (isStation) binding.tvTitleStationVehicleSelection else binding.containerLocation

        locationField?.setText(name)
        if (AppConfig.showLegacySRFlow) {
            locationLabel?.visibility = View.VISIBLE
            locationField?.hint = resources.getText(R.string.select_text)
            dateTimeSelectorLayoutBinding.containerCity.visibility = View.GONE
            binding.bottomDividerImage.visibility = View.VISIBLE
            dateTimeSelectorLayoutBinding.pickerStartDate.visibility = View.VISIBLE
        }

        if (locationField == null) {
            throw IllegalStateException("binding known station or city field")
        }
        return locationField
    }

    /**
     * Runs when end times arrive after a start was chosen. If the end is not after the start, the
     * summary layout is applied and the method stops; otherwise the station list icon follows
     * whether the end date picker is visible.
     */
    private fun applyEndTime2() {
        isDateSelectable = true
        binding.ivReservedStationList.visibility = View.VISIBLE
        boundsAnimationPending = true
        if (!returnWhenStartTimeInvalidate(endTime)) {
            applyViewState()
            return
        }

        // Hide available stations if no valid end time

        if (dateTimeSelectorLayoutBinding.pickerEndDate.visibility != View.VISIBLE) {
            binding.ivReservedStationList.visibility = View.GONE
        } else {
            binding.ivReservedStationList.visibility = View.VISIBLE
        }
    }

    /**
     * Reserves only when hosted by MainActivity, once its helper reports ready; the tap is logged
     * first.
     */
    private fun confirmReservation(
        station: Station,
        start: DateTime,
        end: DateTime,
        type: VehicleTypeDetail
    ) {
        val activity = activity as? MainActivity
        if (activity != null) {
            MainActivityHelper.forActivity(activity).runWhenReady({
                Analytics2.logEvent(getString(R.string.scheduled_rental_reserve_clicked), "button")
                showLoadingAndReserveRental(station, start, end, type)
            },true)
        }
    }

    /**
     * Fills the end time picker, stages its first time, then applies the end step once per start
     * selection. A null or empty list only resets the dialog, unless a bounds animation is
     * pending.
     */
    private fun populateEndTimePicker(dates: List<DateTime>?) {
        // While applyEndTime2 has set boundsAnimationPending, the dialog content is kept rather
        // than reset.
        if (!boundsAnimationPending) {
            resetDialogContent()
        }
        if (dates == null || dates.isEmpty()) {
            return
        }

        with(dateTimeSelectorLayoutBinding.pickerEndTime) {
            visibility = View.VISIBLE
            populateDatePicker(dates, this, getTimeFormatPattern(), false)
        }

        endDayPickerListener.onValueChange(null, 0, 0)
        // updating end date stations after available end time selected
        if (isDateSelectable) {
            applyEndTime2()
        }
        // Cleared after the call because applyEndTime2 sets it back to true. This makes the refresh
        // happen once per selection.
        isDateSelectable= false

    }

    /**
     * Commits the city and logs it. Outside the legacy flow the start and end are cleared, since
     * times chosen for another market no longer apply; formDirty makes the next start times list
     * commit its first entry.
     */
    private fun selectMarket(market: Market) {
        selectedMarket = market
        Analytics2.trackEventWithParams(
            getString(R.string.scheduled_rental_market_selected),
            "button",
            getString(R.string.market_id), market.name.orEmpty()
        )

        if (!AppConfig.showLegacySRFlow) {
            clearStartTime()
        }

        et_city.setText(market.name)
        formDirty = true
    }

    /**
     * Legacy search result. The loading dialog is reset and the reserve button takes the place of
     * search. Items go to the horizontal list, which is centered after 100 ms. Reserve is enabled
     * only when something came back; a null list changes only the layout.
     */
    private fun showAvailableVehicleTypes(data: List<AvailableVehicleTypeDetail>?) {
        resetDialogContent()
        binding.buttonShowAvailableVehicles.visibility = View.GONE
        binding.buttonReserveVehicle.visibility = View.VISIBLE
        binding.bottomDividerImage.visibility = View.GONE


        data?.let {

            if (data.isNotEmpty()) {
                binding.tvEmptyStationList.visibility = View.GONE
                binding.stationList.visibility = View.VISIBLE
                binding.srVehicleInfo.visibility = View.VISIBLE

                layoutStationVehiclesSelectionBinding.root.visibility = View.VISIBLE
                marketVehicleAdapter?.addItems(data, false)
                Handler().postDelayed({
                    scrollVehicleListToStart(this)
                }, 100)
                // Ids are joined with the default ", " separator, so ids a and b become "a, b",
                // and a missing id appears as "null".
                val vehicleTypeIds = data.map { it.vehicleType?.vehicleTypeId }
                val attr = AnalyticsData.entry(
                    getString(R.string.vehicle_type_ids),
                    vehicleTypeIds.joinToString()
                )
                Analytics2.trackEventWithData(
                    getString(R.string.scheduled_rental_create_vehicle_types_shown),
                    "screen",
                    attr
                )
                setReserveEnabled(true)
            } else {
                Analytics2.logEvent(
                    getString(R.string.scheduled_rental_create_no_vehicle_types_available_shown),
                    "screen"
                )
                binding.srVehicleInfo.visibility = View.GONE
                binding.stationList.visibility = View.GONE
                binding.tvEmptyStationList.visibility = View.VISIBLE
                setReserveEnabled(false)
            }
        }
        updateMapLayout()
    }

    /**
     * Loads the cards and shows the booking screen whether or not the load succeeded.
     */
    private fun observeStationRequests() {
        stationsViewModel.fetchCreditCards(onError = {
            showBookingDialog()
        },
            onSuccess = { showBookingDialog() })
    }

    /**
     * Fills the start time picker for the date under the start date picker. pendingDateTime is
     * first set to the time under the picker, then replaced by that date's first time.
     */
    private fun updateStartTimePickers(datesList: Array<String>){
        val timeList = stationsViewModel.startTimesByDate()[datesList[dateTimeSelectorLayoutBinding.pickerStartDate.value]]
        timeList?.let {
            setPickerValues(dateTimeSelectorLayoutBinding.pickerStartTime,
                it.toFormattedTimes(DateFormatter.getTimeFormatAsPerDeviceSettings(context)))
            pendingDateTime = it[dateTimeSelectorLayoutBinding.pickerStartTime.value]
        }
        selectedStartDateKey =
            datesList[dateTimeSelectorLayoutBinding.pickerStartDate.value]
        stationsViewModel.startTimesByDate()[selectedStartDateKey]?.let {
            pendingDateTime = it.first()
        }
    }

    /**
     * Needs both a station and a committed start; otherwise nothing is loaded.
     */
    private fun refreshStationsWithTime() {
        selectedStation?.let {station ->
            startTime?.let { startTime1 ->
                stationsViewModel.loadEndTimes(station, startTime1)
            }

        }
    }

    /**
     * Removes any place pin, moves the marker highlight and records chosenStation. Reselecting the
     * same id stops there, so analytics, time reloads and the route are not repeated. A new
     * station is committed, its start times and nearby stations load, placeDetail is cleared, the
     * list resets, and the route and camera follow.
     */
    private fun selectStation(newStation: Station) {
        stationMarker?.remove()
        stationMarker = null

        val prevStation = selectedStation
        bookingState?.updateStation(newStation)
        chosenStation = newStation

        if (prevStation?.id == newStation.id) {
            return
        }

        Analytics2.trackEventWithParams(
            getString(R.string.scheduled_rental_create_station_selected),
            "button",
            getString(R.string.station_code), newStation.codeName
        )

        // Outside the legacy flow a new station drops start and end, since they belonged to the
        // old station.
        if (!AppConfig.showLegacySRFlow) {
            clearStartTime()
        }

        selectedStation = newStation
        bindLocationField2(newStation.name, true)
        applyViewState()
        selectedStation?.let {
            stationsViewModel.loadStartTimes(it)
        }

        fetchNearbyStations(
            LatLng(
                newStation.location.latitude,
                newStation.location.longitude
            )
        )
        placeDetail = null
        resetStations()

        if (AppConfig.showLegacySRFlow) {
            // The confirm button stays off until setConfirmButtonState enables it for the next
            // step.
            binding.buttonSelectScheduledRental.isEnabled = false
            dateTimeSelectorLayoutBinding.etStation.setText(newStation.name)
        }

        showStationRoute(newStation)
        handleStationSelection(newStation)
        formDirty = true
    }

    /**
     * Today's times read as the today label plus a time in the device's 12 or 24 hour pattern;
     * other days use a medium date with a short time.
     */
    private fun formatDateTime(date: DateTime): String {
        return if (isSameDay(date)) {
            val formattedTime = DateFormatter.formatWithPattern(date, getTimeFormatPattern())
            String.format(getString(R.string.station_date_time_format), getString(R.string.text_today), formattedTime)
        } else {
            DateFormatter.formatMediumDateShortTime(context, date)
        }
    }

    /*FM: Update the confirm button based on the required user selection. */
    private fun setConfirmButtonState(selection: SelectionField) {

        // The text is what the user sees; the tag is what onSelectionButtonClick and
        // handlePendingClick compare against, so each step must set both.
        when (selection) {
            SelectionField.START_TIME -> {
                if (AppConfig.isG2App) {
                    binding.buttonSelectScheduledRental.text = resources.getText(R.string.set_scheduled_rental_confirm_start_time)
                }
                else {
                    binding.buttonSelectScheduledRental.text = resources.getText(R.string.set_scheduled_rental_start_datetime)
                }
                binding.buttonSelectScheduledRental.tag = resources.getText(R.string.scheduled_rental_create_set_scheduled_rental_starttime_clicked)
                binding.buttonSelectScheduledRental.isEnabled = true
            }
            SelectionField.END_TIME -> {
                if (AppConfig.isG2App) {
                    binding.buttonSelectScheduledRental.text = resources.getText(R.string.set_scheduled_rental_confirm_end_time)
                }
                else {
                    binding.buttonSelectScheduledRental.text = resources.getText(R.string.set_scheduled_rental_end_datetime)
                }
                binding.buttonSelectScheduledRental.tag = resources.getText(R.string.scheduled_rental_create_set_scheduled_rental_endtime_clicked)
                binding.buttonSelectScheduledRental.isEnabled = true
            }
            SelectionField.STATION -> {
                binding.buttonSelectScheduledRental.text = resources.getText(R.string.schedule_rental_select_station_confirm_button)
                binding.buttonSelectScheduledRental.tag = resources.getText(R.string.scheduled_rental_create_set_station_clicked)
                binding.buttonSelectScheduledRental.isEnabled = true
            }
            SelectionField.CITY -> {
                binding.buttonSelectScheduledRental.text = getString(R.string.set_city)
                binding.buttonSelectScheduledRental.tag = resources.getText(R.string.scheduled_rental_create_set_city_clicked)
                binding.buttonSelectScheduledRental.isEnabled = true
            }
        }

    }

    /**
     * Non-legacy vehicle type list. An empty list leaves the old items. Otherwise items are
     * replaced, a new snap helper is attached, the vehicle state is shown, and the list is
     * centered after 100 ms.
     */
    private fun showVehicleTypeList(types: List<VehicleType>) {
        resetDialogContent()
        if(types.isNotEmpty()) {
            //remove existing listener
            layoutStationVehiclesSelectionBinding.vehicleRecycler.onFlingListener = null
            vehicleAdapter?.clearItems(false)
            vehicleAdapter?.addItems(types, false)
            // Attach the snap helper to the vehicle list.
            val snapHelper = createVehicleSnapHelper()
            snapHelper.attachToRecyclerView(layoutStationVehiclesSelectionBinding.vehicleRecycler)
            showStationVehiclesState()
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    centerVehicleTypeList(this, types)
                },
                100
            )
            // Start near the middle of the looping list, on the last item of a full cycle.
            layoutStationVehiclesSelectionBinding.vehicleRecycler.layoutManager?.scrollToPosition(
                (Int.MAX_VALUE / 2) - (Int.MAX_VALUE / 2) % types.size + types.size -1
            )
            selectedVehicleType = types[types.size - 1]
        }
    }

    /**
     * Legacy search: shows a non-cancelable loading dialog, clears old results and requests types
     * for station, start and end; any of them missing leaves the dialog up without a request.
     */
    private fun showLoadingAndRequestAvailability() {
        dialog?.show()
        dialog?.setCancelable(false)
        marketVehicleAdapter?.clearItems(false)
        selectedStation?.let {
            startTime?.let { startTime1 ->
                endTime?.let { endTime1 ->
                    stationsViewModel.loadAvailableVehicleTypes(it, startTime1, endTime1)
                }
            }
        }
    }

    /**
     * Run from onResume: the card text starts disabled and the in-use card is fetched again.
     */
    private fun disablePaymentCard() {
        defaultPaymentCardText.isEnabled = false
        refreshDefaultPaymentCard()
    }

    /**
     * Same centering as the legacy list, but the scroll is repeated after padding, since the
     * padding shifts the item positions.
     */
    private fun centerVehicleTypeList(fragment: ScheduledRentalFragment, vehicleTypeList: List<VehicleType>) {
        val firstChild = layoutStationVehiclesSelectionBinding.vehicleRecycler.getChildAt(0)
        if (firstChild != null && layoutStationVehiclesSelectionBinding.vehicleRecycler.paddingLeft == 0) {
            firstChild.onSizeReady { viewWidth: Int, _: Int ->
                if (viewWidth > 0) {
                    val horizontalPadding = viewWidth / 2
                    layoutStationVehiclesSelectionBinding.vehicleRecycler.setPadding(horizontalPadding, 0, horizontalPadding, 0)
                    layoutStationVehiclesSelectionBinding.vehicleRecycler.layoutManager?.scrollToPosition(
                        VEHICLE_TYPE_REPEAT - (VEHICLE_TYPE_REPEAT % vehicleTypeList.size) + vehicleTypeList.size - 1)
                }
            }
        }
    }

    /**
     * The channel id is the current time in whole seconds, so 12345678 ms gives "12345". The date
     * format falls back to an empty string when detached, and the selected station id goes along.
     */
    private fun fetchNearbyStations(location: LatLng) {
        val channelId = (System.currentTimeMillis() / 1000).toString()
        stationsViewModel.loadStations(location, channelId, getString(R.string.google_api_key), context?.getString(R.string.date_format_picker)
                ?: "", selectedStation?.id)
    }

    /**
     * Commits the staged end; a null staged end clears endTime while the field keeps its old text.
     * Updating the buttons then re-evaluates isSearchReady.
     */
    private fun applyEndTime() {
        endTime = endDateTime
        endTime?.let {
            val endTime = formatDateTime(it)
            dateTimeSelectorLayoutBinding.etEndTime.setText(endTime)
        }
        updateActionButtons()
    }

    // Highlights the vehicle or vehicle type that the list snaps to.
    private fun createVehicleSnapHelper(): LinearSnapHelper {
        return object : LinearSnapHelper() {
            override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
                val view = super.findSnapView(layoutManager)
                if (AppConfig.showLegacySRFlow) {
                    availableVehicleView?.setHighlighted(false)
                    if (view != null && view is AvailableVehicleView) {
                        view.setHighlighted(true)
                        availableVehicleView = view
                        // The cast throws unless every legacy item view carries an
                        // AvailableVehicleTypeDetail tag.
                        selectedVehicleType2 = view.tag as AvailableVehicleTypeDetail
                    }
                } else if (view != null && view is AvailableVehicleTypeView && view != availableVehicleTypeView) {
                    availableVehicleTypeView?.setHighlighted(false)
                    view.setHighlighted(true)
                    availableVehicleTypeView = view
                    selectedVehicleType = view.tag as VehicleType
                    if (binding.detailsPanel.visibility != View.VISIBLE && binding.summaryPanel.visibility != View.VISIBLE) {
                        return view
                    }
                    setReserveEnabled(false)
                    isDateSelectable = true
                }
                return view
            }
        }
    }

    /**
     * Picks the first station in both the map state and the legacy picker; an empty list does
     * nothing.
     */
    private fun selectFirstStation() {
        if (stations.isNotEmpty()) {
            selectStation(stations[0])
            dateTimeSelectorLayoutBinding.pickerStations.value = 0
        }
    }

    /**
     * Stops any running animation so this one starts from the current position; zoom and duration
     * come from resources, and the callback refreshes stations at the end.
     */
    private fun animateToStation(station: Station) {
        val dur = resources.getInteger(R.integer.map_zoom_speed)
        val zoom = resources.getInteger(R.integer.map_zoom).toFloat()
        googleMap?.stopAnimation()
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(station.location.latitude, station.location.longitude), zoom), dur, createCameraCallback())
    }

    private fun getLazyViewModel():MapRadiusControl { return lazyController.value }

    /**
     * Commits the value staged for the step named by the button tag. For the start step the start
     * is committed at once, and 500 ms later the end pickers open and the view model receives the
     * start.
     */
    private fun handlePendingClick(gaAction: String) {
        if (gaAction == resources.getText(R.string.scheduled_rental_create_set_city_clicked)) {
            pendingMarket?.let { selectMarket(it); pendingMarket = null }
        } else if (gaAction == resources.getText(R.string.scheduled_rental_create_set_station_clicked)) {
            pendingStation?.let { selectStation(it); pendingStation = null }
        } else if (gaAction == resources.getText(R.string.scheduled_rental_create_set_scheduled_rental_starttime_clicked)) {
            updateDateDisplay()
            Handler().postDelayed({
                showEndTimeSelection()
                startTime?.let {
                    stationsViewModel.onStartTimeSelected(it, context?.getString(R.string.date_format_picker) ?: "")
                }
            }, 500)
        } else if (gaAction == resources.getText(R.string.scheduled_rental_create_set_scheduled_rental_endtime_clicked)) {
            applyEndTime()
        }
    }

    /**
     * Frames the user and the station with resource padding. userLatLng must already be set, since
     * it is unwrapped with !!. Clearing boundsAnimationPending lets the next picker population
     * reset the loading dialog.
     */
    private fun zoomToStationBounds(station: Station) {
        val boundsBuilder = LatLngBounds.Builder()
        val ui = userLatLng!!
        val userPos = LatLng(ui.latitude, ui.longitude)
        val stationPos = LatLng(station.location.latitude, station.location.longitude)
        val padding = resources.getDimension(R.dimen.map_bounds_padding).toInt()
        boundsBuilder.include(userPos)
        boundsBuilder.include(stationPos)
        boundsAnimationPending = false
        googleMap?.stopAnimation()
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding), createCameraCallback())
    }

    /**
     * Jumps to zoom level 10 without animation.
     */
    private fun moveCameraTo(location: LatLng) {
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10f))
    }

    /**
     * Rebuilds the picker from scratch: labels cleared, range 0 to dates.size - 1, one label per
     * date, no wrapping, first entry selected.
     */
    private fun populateDatePicker(dates: List<DateTime>, datePicker: NumberPicker, dayFormat: String, isMonthView: Boolean) {
        val dateArray = ArrayList<String>()
        datePicker.displayedValues = null
        datePicker.minValue = 0
        datePicker.maxValue = dates.size - 1
        val todayString = DateFormat.format("dd", Date()) as String
        val weekOfDayFormat = getString(R.string.station_date_day_of_week)
        val todayLabel = getString(R.string.text_today)
        val dateTemplate = getString(R.string.station_picker_format)
        for (date in dates) {
            val dayPresentation = formatDate(dayFormat, date)
            // Date pickers prefix each day with the today label or the weekday; time pickers get
            // an empty prefix, so only the formatted time shows.
            val dateText = when {
                isMonthView && isSameDay(date) -> todayLabel
                isMonthView -> formatDate(weekOfDayFormat, date)
                else -> ""
            }
            dateArray.add(String.format(dateTemplate, dateText, dayPresentation))
        }
        datePicker.wrapSelectorWheel = false
        datePicker.displayedValues = dateArray.toTypedArray()
        datePicker.value = 0
    }

    /**
     * The callback runs only when the animation finishes; a cancelled animation does not call it.
     */
    private fun animateCameraToCurrentLocation(onCameraReady: () -> Unit) {
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(LocationUtil.latLng,
                Utils.getFloat(requireContext(), R.dimen.map_zoom_level)),
            resources.getInteger(R.integer.map_zoom_speed), object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    onCameraReady()
                }

                override fun onCancel() {
                }
            })
    }

    /**
     * Non-legacy search. It needs a vehicle type, a location (the searched place first, the
     * station second), a start and an end; if any is missing no request is made.
     */
    private fun fetchAvailableVehicles(refresh: Boolean) {
        selectedVehicleType?.let { vehicleType ->
            val location = placeDetail?.latLng
                ?: selectedStation?.let { LatLng(it.location.latitude, it.location.longitude) }
            if (location != null) {
                val lStartTime = startTime
                if (lStartTime != null) {
                    val lEndTime = endTime
                    if (lEndTime != null) {
                        stationsViewModel.fetchAvailableVehicles(location, lStartTime.toDate(), lEndTime.toDate(),
                            selectedStation?.id, vehicleType, refresh)
                    }
                }
            }
        }
    }

    /**
     * Follows the device's 24 hour setting.
     */
    private fun getTimeFormatPattern(): String {
        return if (DateFormat.is24HourFormat(context)) getString(R.string.station_time_of_day_picker_24_hr_format) else getString(R.string.station_time_of_day_picker_format)
    }

    /**
     * Skipped while detached; the background depends on whether the business profile is active.
     */
    private fun updateReserveButton() {
        context?.let { ctx ->
            val reserveButton = binding.buttonReserveVehicle
            if (stationsViewModel.isBusinessProfile){
                reserveButton.background = ContextCompat.getDrawable(ctx, R.drawable.b2b_scheduled_rental_reserve_button_selector)
            } else {
                reserveButton.background = ContextCompat.getDrawable(ctx, R.drawable.scheduled_rental_reserve_button_selector)
            }
            reserveButton.setReserveText(ctx, R.string.b2b_schedule_with_business, R.string.schedule_button, true)
        }
    }

    private fun refreshMapAndStations() {
        showEndTimeSelection()
        refreshStationsWithTime()
    }

    /**
     * Makes the current location the search origin: the field shows it, the summary layout is
     * applied, the station is dropped and nearby stations are fetched around it.
     */
    private fun useCurrentLocation() {
        bindLocationField(getString(R.string.sr_current_location), false)
        applyViewState()
        val currentLocationText = getString(R.string.sr_current_location)
        placeDetail = PlaceDetail(stationsViewModel.getCurrentLatLng(), currentLocationText)
        selectedStation = null
        fetchNearbyStations(stationsViewModel.getCurrentLatLng())
    }

    /**
     * Summary layout: pickers collapsed and the time fields shown. The confirm button is hidden
     * before updateActionButtons runs, because that method shows the search button only when
     * confirm is GONE.
     */
    private fun applyViewState() {
        dateTimeSelectorLayoutBinding.root.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.containerTimes.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.containerDatetimePickers.visibility = View.GONE
        dateTimeSelectorLayoutBinding.containerStartNumberPickers.visibility = View.GONE
        dateTimeSelectorLayoutBinding.containerEndNumberPickers.visibility = View.GONE
        binding.layoutPaymentSwitch.visibility = View.VISIBLE
        binding.buttonSelectScheduledRental.visibility = View.GONE

        updateActionButtons()
        binding.buttonReserveVehicle.visibility = View.GONE
        dateTimeSelectorLayoutBinding.selectTimeText.visibility = View.GONE

        layoutStationVehiclesSelectionBinding.root.visibility =
                if (AppConfig.showLegacySRFlow) View.GONE else View.VISIBLE

        defaultPaymentCardViewBinding.root.visibility =
                if (FeatureFlags.isDefaultPaymentCardEnabled()) View.VISIBLE else View.GONE

        updateMapLayout()

        if (AppConfig.showLegacySRFlow) {
            dateTimeSelectorLayoutBinding.containerPickerStations.visibility = View.GONE
            dateTimeSelectorLayoutBinding.containerStation.visibility = View.VISIBLE
            dateTimeSelectorLayoutBinding.containerPickerCity.visibility = View.GONE
            layoutReservedBinding.root.visibility = View.GONE
            binding.buttonReservedHome.visibility = View.GONE
        }
    }

    /**
     * The icon follows the kind of origin: a station, the current location (matched by its label),
     * or any other place.
     */
    private fun bindLocationField(label: String, isStation: Boolean): TextInputEditText {

        val editText = binding.etLocation
        editText.setText(label.formatLocationName())

        val context = requireContext()
        val icon =
            when {
                isStation -> R.drawable.ico_station_small
                label == getString(R.string.sr_current_location) -> R.drawable.ico_current_location_small
                else -> R.drawable.ico_location_small
            }

        editText.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(context, icon),
            null,
            null,
            null
        )

        return editText
    }

    /**
     * Hides the result list and reserve button, re-evaluates the search button and resets the view
     * model's station results.
     */
    private fun resetStations() {
        binding.srVehicleInfo.visibility = View.GONE
        binding.stationList.visibility = View.GONE
        binding.tvEmptyStationList.visibility = View.GONE
        binding.buttonReserveVehicle.visibility = View.GONE
        binding.bottomDividerImage.visibility = View.GONE

        updateActionButtons()
        stationsViewModel.reset()
    }

    /**
     * The search button replaces the confirm button whenever confirm is GONE, and is enabled only
     * when isSearchReady holds.
     */
    private fun updateActionButtons() {
        binding.buttonShowAvailableVehicles.visibility =
                if (binding.buttonSelectScheduledRental.visibility == View.GONE)
                        View.VISIBLE
                else View.GONE

        binding.buttonShowAvailableVehicles.setEnabledWithAlpha(isSearchReady())
    }

    /**
     * Needs stationBottomSheet from onCreateView and a map to pad. Collapsing scrolls the content
     * back to the top, sliding pads the map by the scroll, and each layout pass recomputes the map
     * padding and the peek height.
     */
    private fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(stationBottomSheet)

        bottomSheetBehavior.addBottomSheetCallback(
                object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            binding.nestedScrollViewStationBottomsheet.fullScroll(View.FOCUS_UP)
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        if (slideOffset.isNaN()) return
                        // The slide offset runs from -1 to 1, so this factor runs from 0 to 2;
                        // scrollY 100 at offset 0.5 gives 150 px of bottom map padding. A new
                        // scroll listener with the current factor is installed on every slide
                        // event.
                        val refSlideOffset = slideOffset + 1

                        ViewScrollUtils.setScrollListener(bottomSheet) { _, scrollY ->
                            val scrollAmount = (scrollY * refSlideOffset).toInt()
                            googleMap?.setPadding(0, 0, 0, scrollAmount)
                        }
                    }
                }
        )

        bottomSheetBehavior.isHideable = false

        BottomSheetUtils.setup(bottomSheetBehavior)

        val stationSheet = stationBottomSheet
        // The listener stays registered and runs on every layout pass, so the padding keeps up
        // with the sheet's height.
        stationSheet.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Fall back to no bottom padding when the sheet or the map is missing
                        stationBottomSheet?.let { view ->
                            googleMap?.apply {
                                setPadding(
                                        (stationSheet.resources?.getDimension(R.dimen.square_button)?.toInt()
                                                ?: 0) + 20,
                                        0,
                                        0,
                                        view.height
                                )

                            }
                        }
                                ?: googleMap?.apply {
                                    setPadding(
                                            (stationSheet.resources?.getDimension(R.dimen.square_button)
                                                    ?.toInt()
                                                    ?: 0) + 20,
                                            0,
                                            0,
                                            0
                                    )
                                }

                        stationSheet.context?.let {
                            // Peek height is header plus location row plus 42 dp; for example 120
                            // px + 80 px + 84 px (42 dp at density 2) gives 284 px.
                            bottomSheetBehavior.setPeekHeight(
                                    binding.headerView.measuredHeight +
                                            binding.containerLocation.measuredHeight +
                                            DimensionUtils.dpToPx(42, it)
                            )
                        }
                    }
                }
        )
    }

    /**
     * Copies the staged start into startTime, which can make it null; the field text changes only
     * for a non-null start.
     */
    private fun updateDateDisplay() {

        startTime = pendingDateTime
        startTime?.let { timeToUse ->
            val dateStr = formatDateTime(timeToUse)

            dateTimeSelectorLayoutBinding.etStartTime.setText(dateStr)
        }

        updateActionButtons()
    }

    /**
     * Horizontal list; the adapter follows the flow, and snap helpers are attached later, when
     * items arrive.
     */
    private fun setupVehicleList() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        layoutStationVehiclesSelectionBinding.vehicleRecycler.layoutManager = layoutManager

        if (AppConfig.showLegacySRFlow) {
            marketVehicleAdapter = AvailableVehicleAdapter()

            layoutStationVehiclesSelectionBinding.vehicleRecycler.adapter = marketVehicleAdapter
        } else {
            vehicleAdapter = AvailableVehicleTypeAdapter()

            layoutStationVehiclesSelectionBinding.vehicleRecycler.adapter = vehicleAdapter
        }
    }

    /**
     * Only the day-of-year fields of now and the given time are compared.
     */
    private fun isSameDay(dateTime: DateTime): Boolean {
        val today = Calendar.getInstance().apply { time = Date() }
        val inputDate = Calendar.getInstance().apply { time = dateTime.toDate() }

        return today.get(Calendar.DAY_OF_YEAR) == inputDate.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * Fills the app and browser driving URIs with the station's latitude and longitude;
     * openExternalMap picks whichever can be handled.
     */
    private fun openDrivingDirections(location: LatLng) {
        val drivingDirect =
                resources.getString(
                        R.string.external_map_driving_directions_uri,
                        location.latitude,
                        location.longitude
                )
        val webDrivingDirect =
                resources.getString(
                        R.string.browser_map_driving_directions_uri,
                        location.latitude,
                        location.longitude
                )
        openExternalMap(drivingDirect, webDrivingDirect)
    }

    /**
     * Sets the shadow state for the current scroll position, then follows every scroll.
     */
    private fun setupScrollListener() {
        toggleVehicleList(binding.nestedScrollViewStationBottomsheet.scrollY)

        binding.nestedScrollViewStationBottomsheet.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                    toggleVehicleList(scrollY)
                }
        )
    }

    private fun openWalkingDirections(location: LatLng) {
        val walkingDirect =
                resources.getString(
                        R.string.external_map_walking_directions_uri,
                        location.latitude,
                        location.longitude
                )
        val webWalkingDirect =
                resources.getString(
                        R.string.browser_map_walking_directions_uri,
                        location.latitude,
                        location.longitude
                )
        openExternalMap(walkingDirect, webWalkingDirect)
    }

    /**
     * onResume calls this on every resume; removing the earlier observers first keeps each event
     * from being handled more than once.
     */
    private fun observeStations() {
        stationsViewModel.stationsUpdates.removeObservers(viewLifecycleOwner)
        stationsViewModel.stationsUpdates.observe(viewLifecycleOwner) {
            update ->
            handleStationsEvent(update)
        }

        stationsViewModel.creditCardUpdates.removeObservers(viewLifecycleOwner)

        stationsViewModel.creditCardUpdates.observe(viewLifecycleOwner) { update -> handleCreditCardEvent(update) }
    }

    /**
     * Inside the market the camera frames the user and the station; outside it, it zooms to the
     * station alone.
     */
    private fun handleStationSelection(station: Station) {
        if (isCustomerInsideMarket(stationsViewModel.market)) {
            zoomToStationBounds(station)
        } else {
            animateToStation(station)
        }
    }

    /**
     * Central dispatcher for view model updates: each event fills pickers, switches layout or
     * starts a follow-up request.
     */
    private fun handleStationsEvent(event: StationsViewModel.StationsUpdate){
        when(event){
            is StationsViewModel.StationsUpdate.ReloadStations -> {
                // The refresh and loading view are run on the UI thread.
                runOnUiThread {
                    refreshVehicles()
                    hideLoading()
                }
            }
            is StationsViewModel.StationsUpdate.ShowRentalReceipt -> {
                showRentalReceipt(event.rental)
            }
            is StationsViewModel.StationsUpdate.StationsLoaded -> {
                populateStations(event.stations)
            }
            is StationsViewModel.StationsUpdate.MarketsDrawn -> {
                drawMarkets(event.markets, event.market, googleMap)
            }
            is StationsViewModel.StationsUpdate.CitiesLoaded -> {
                populateCityPicker(event.cities)
            }
            is StationsViewModel.StationsUpdate.ResetStations -> {
                resetDialogContent()
            }
            is StationsViewModel.StationsUpdate.MarketSelected -> {
                selectedMarket = event.market
                et_city.setText(event.market.name)
            }
            is StationsViewModel.StationsUpdate.ShowAddOns -> {
                showAddOnsDialog(event.addOns, event.service)
            }
            is StationsViewModel.StationsUpdate.AddOnsSheet -> {
                showAddOnsSheet(event.vehicleTypeDetail, event.addOns)
            }
            is StationsViewModel.StationsUpdate.MarketResult -> {
                when(val result = event.result) {
                    is LoadMarketDataUseCase.MarketLoadResult.Changed -> {
                        onMarketStateChanged(MarketSelector.SelectionResult.MarketChanged(result.market))
                    }
                    is LoadMarketDataUseCase.MarketLoadResult.Unchanged -> {
                        onMarketStateChanged(MarketSelector.SelectionResult.NoChange)
                        if (AppConfig.showLegacySRFlow) selectFirstStation()
                    }
                    is LoadMarketDataUseCase.MarketLoadResult.Failed -> {
                        (activity as MainActivity).let {
                            MainActivityHelper.forActivity(it).openMarketSelection(result.permittedMarketTypes)
                        }
                    }
                }
                hideLoading()
            }
            is StationsViewModel.StationsUpdate.ErrorReceived -> {
                // The handler is only read here, not invoked.
                errorHandler
            }
            is StationsViewModel.StationsUpdate.ShowError -> {
                showError(event.error)
            }
            is StationsViewModel.StationsUpdate.ShowDialog -> {
                dialog?.show()
            }
            is StationsViewModel.StationsUpdate.MarketChanged -> {
                // When the market did not change and the customer is inside it, the station is
                // dropped, so the legacy flow reselects the first one.
                if (event.result == MarketSelector.SelectionResult.NoChange && isCustomerInsideMarket(event.market)) {
                    selectedStation = null
                    if (AppConfig.showLegacySRFlow) selectFirstStation()
                }
                updateSwitchVisibility(event.market.marketType, stationsViewModel.isMultiDay())
                onMarketStateChanged(event.result)
                hideLoading()
            }
            is StationsViewModel.StationsUpdate.MarketDisplayChanged -> {
                when (event.displayState) {
                    // Showing the current market disables selecting other markets, hides the
                    // station sheet, clears results and falls back to the current location as
                    // origin.
                    MarketVisibilityResolver.MarketDisplay.DISPLAY_CURRENT_MARKET -> {
                        event.market?.let { disposables?.showMarket(it) }
                        bookingState?.enableMarketSelection(false)
                        stationsBottomSheetViewAnimator.hide()
                        stationMarker?.remove()
                        resetStations()
                        useCurrentLocation()
                    }
                    MarketVisibilityResolver.MarketDisplay.HIDE_CURRENT_MARKET -> {
                        event.market?.let { disposables?.hideMarket(it) }
                        // Hiding it re-enables market selection when it was off and restores the
                        // station marker.
                        if (bookingState?.canSearchMarkets() == false) {
                            bookingState?.enableMarketSelection(true)
                            selectedStation?.let { bookingState?.setStation(it) }
                        }
                        stationsBottomSheetViewAnimator.show()
                    }
                    MarketVisibilityResolver.MarketDisplay.HIDE_ALL_MARKETS -> disposables?.hideAll()
                    else -> { }
                }
            }
            is StationsViewModel.StationsUpdate.RentalUpdated -> { updateRentalState(event.rental) }
            is StationsViewModel.StationsUpdate.MapLayoutChanged -> { updateMapLayout() }
            is StationsViewModel.StationsUpdate.CallbackRequested -> {
                event.callback.invoke(event.data)
            }
            is StationsViewModel.StationsUpdate.VehicleTypesListed -> {
                showVehicleTypeList(event.vehicleTypes)
            }
            is StationsViewModel.StationsUpdate.AvailableTypesListed -> {
                showAvailableVehicleTypes(event.vehicles)
            }
            is StationsViewModel.StationsUpdate.PickerDatesListed -> {
                showPickerDates(event.dates)
            }
            is StationsViewModel.StationsUpdate.StartTimesListed -> {
                populateStartTimes(event.times)
            }
            is StationsViewModel.StationsUpdate.EndDatesListed -> {
                populateEndDates(event.dates)
            }
            is StationsViewModel.StationsUpdate.EndTimesListed -> {
                populateEndTimePicker(event.times)
            }
            is StationsViewModel.StationsUpdate.StartDateUpdated -> {
                // Non-legacy only: fills the start dates and their times, hands the staged start
                // to the view model, records the date and commits the start.
                if (!AppConfig.showLegacySRFlow) {
                    var dateKeys = stationsViewModel.startDateKeys()
                    setPickerValues(
                        dateTimeSelectorLayoutBinding.pickerStartDate,
                        dateKeys
                    )
                    updateStartTimePickers(dateKeys)

                    pendingDateTime?.let {
                        val dateTimeFormat = context?.getString(R.string.date_format_picker) ?: ""
                        stationsViewModel.setStartTime(
                            it,
                            dateTimeFormat
                        )
                    }

                    selectedDate = event.date
                    updateDateDisplay()
                }
            }
            is StationsViewModel.StationsUpdate.EndDateUpdated -> {
                // Non-legacy only: fills end dates and times, keeping the previous end time
                // selected when it is still listed and after the staged start; otherwise the first
                // time of the date is chosen. For example, a start at 10:00 with a previous end at
                // 09:00 resets to the first end time. The end is then committed.
                if (!AppConfig.showLegacySRFlow) {
                    val pickerInfo = event.pickerInfo
                    val dateKeys =
                        stationsViewModel.endDateKeys()
                    setPickerValues(
                        dateTimeSelectorLayoutBinding.pickerEndDate,
                        dateKeys
                    )
                    val times = pickerInfo[dateKeys[dateTimeSelectorLayoutBinding.pickerEndDate.value]]

                    times?.let {
                        val timeFormat = DateFormatter.getTimeFormatAsPerDeviceSettings(context)
                        val timeValues = DateUtils.formatTimes(it, timeFormat)
                        val index = endDateTime?.let { time -> it.indexOf(time) } ?: 0
                        setPickerValues(dateTimeSelectorLayoutBinding.pickerEndTime, timeValues, index)

                        if (endDateTime == null || endDateTime!!.compareTo(pendingDateTime) <= 0) {
                            endDateTime = it[dateTimeSelectorLayoutBinding.pickerEndTime.value]
                        }
                    }

                    val endDateKey =
                        dateKeys[dateTimeSelectorLayoutBinding.pickerEndDate.value]
                    selectedEndDateKey = endDateKey

                    pickerInfo[endDateKey]?.let { pickerData ->
                        if (endDateTime != null && endDateTime!!.compareTo(pendingDateTime) > 0) {
                            dateTimeSelectorLayoutBinding.pickerEndTime.value =
                                pickerData.indexOf(endDateTime)
                        } else {
                            dateTimeSelectorLayoutBinding.pickerEndTime.value = 0
                            endDateTime = pickerData.first()
                        }
                    }

                    applyEndTime()
                }
            }
            is StationsViewModel.StationsUpdate.StationsReady -> {
                // The station list with vehicle types is rendered on the UI thread.
                runOnUiThread { showVehicleTypes(event.stations) }
            }
            is StationsViewModel.StationsUpdate.BookingShown -> {
                // Reserve is enabled and the list adapter gets the new items and selection.
                setReserveEnabled(true)
                stationVehicleTypeAdapter.updateData(event.items, event.selectedItem)
            }
            is StationsViewModel.StationsUpdate.LocationFound -> {
                // Acts only while the origin is still the current location and no station is
                // chosen. With location services on, the map recenters after 500 ms and the origin
                // is rebound; the market is restored and stations refreshed in any case.
                val selectedStation = this.selectedStation
                if (placeDetail?.name == getString(R.string.sr_current_location) && selectedStation == null) {
                        if (PermissionHelper.isLocationEnabled(context)) {
                            val location = stationsViewModel.getCurrentLatLng()
                            Handler(Looper.getMainLooper()).postDelayed({ moveMapToLocation(location) }, 500)
                            useCurrentLocation()
                        }
                    restoreMarket()
                    stationsViewModel.refreshStations()
                }
            }
            is StationsViewModel.StationsUpdate.RouteDrawn -> {
                drawRoute(event.polyline)
            }
            is StationsViewModel.StationsUpdate.EstimateFailed -> {
                context?.let { context ->
                    Toaster.show(context, R.string.failed_to_load_estimate)
                }
            }
            is StationsViewModel.StationsUpdate.ReasonRequested -> showVehicleDetail()
            else -> {}
        }
    }

    /**
     * Forwards the radius from the zoom listener, together with the current rental state, to the
     * view model.
     */
    private fun setSearchRadius(radius: Float) {
        stationsViewModel.updateMarketParam(
            MarketVisibilityResolver.MarketParam(
                radius,
                listener))
    }

    private fun moveMapToLocation(location: LatLng) {
        moveCameraTo(location)
    }

    private fun onBottomSheetButtonClick(view: View) {
        showCitySelection()
    }

    /**
     * Opens market selection in MainActivity with the current market's name.
     */
    private fun onFooterClick(view: View?) {
        val helper = MainActivityHelper.forActivity(activity as MainActivity?)
        helper.openMarketSelection(stationsViewModel.currentMarketName())
    }

    private fun handleCreditCardEvent(event: StationsViewModel.StationsUpdate){
        when(event){
            is StationsViewModel.StationsUpdate.CardsRefreshed -> {
                refreshDefaultPaymentCard()
            }
            is StationsViewModel.StationsUpdate.CardsLoaded -> {
                // The list is replaced before the event's callback runs, so code in that callback
                // that reads creditCards sees the new cards.
                creditCards.clear()
                creditCards.addAll(event.cards)
                event.show.invoke(event.cards)
            }
            else -> {}
        }
    }

    /**
     * Needs add-on data and a station picked in the list that carries a vehicle type detail;
     * otherwise nothing opens. A sheet already open is removed first so only one add-on sheet
     * exists.
     */
    private fun showAddOnsDialog(resource: Resource<out List<AddOn>?>, service: Service?) {
        val addOns = resource.data ?: return

        resetDialogContent()

        // Get previously selected station from adapter
        val selectedStation = stationVehicleTypeAdapter.selectedStation ?: return

        if (selectedStation.vehicleTypeDetailUIModel == null) return

        // Remove a previously opened add-on sheet before showing a new one
        val fragment =
            childFragmentManager.findFragmentByTag(InsuranceAddonBottomSheetFragment::class.java.simpleName)
        fragment?.let {
            FragmentTransactions.remove(childFragmentManager, it)
        }

        val vehicleTypeInfo =
            VehicleTypeInfo.fromVehicleTypeDetail(selectedStation.vehicleTypeDetailUIModel)
        // A price estimate is passed as the initial insurance label; any other price type passes
        // null.
        val initialInsuranceName =
            if (selectedStation.estimateType == Price.PriceType.ESTIMATE) selectedStation.estimateDisplay else null
        // Display insurance plans
        val sheet = InsuranceAddonBottomSheetFragment.newInstance(
            initialInsuranceName,
            vehicleTypeInfo,
            addOns,
            isBusinessProfileSelected = stationsViewModel.isBusinessProfileSelected,
            currency_prefix = service?.currencyPrefix,
            currency_suffix = service?.currencySuffix
        )

        FragmentTransactions.add(
            childFragmentManager,
            sheet,
            InsuranceAddonBottomSheetFragment::class.java.simpleName,
            true
        )

    }

    /**
     * Only the first segment's points are drawn. A null or empty list still replaces the old route
     * with a line without points, which is how refreshScreen clears it.
     */
    private fun drawRoute(segments: List<RouteSegment>?) {
        if (isDetached) return
        routePolyline?.remove()
        val polyline = PolylineOptions().apply {
            color(ContextCompat.getColor(requireContext(), R.color.polyline_color))
            width(resources.getDimension(R.dimen.polyline_width))
            if (!segments.isNullOrEmpty() && segments[0].points != null) {
                addAll(segments[0].points)
            }
        }
        routePolyline = googleMap?.addPolyline(polyline)
    }

    /**
     * The geo intent is tied to the map app package; when no activity can handle it, the browser
     * URI is offered instead. Either way the choice goes through the action sheet.
     */
    private fun openExternalMap(geo: String, maps: String) {
        val geoIntent = Intent(Intent.ACTION_VIEW, Uri.parse(geo))
        val context = this.context ?: return
        geoIntent.setPackage(context.getString(R.string.external_map_package_name))
        val packageManager = context.packageManager ?: return
        if (geoIntent.resolveActivity(packageManager) == null) {
            geoIntent.setPackage(null)
            val mapsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(maps))
            showMapNavigationOptions(mapsIntent)
        } else {
            showMapNavigationOptions(geoIntent)
        }
    }

    /**
     * Mixed markets without the scheduled service show a switch: the drive switch in the G2 app,
     * the on-demand switch elsewhere. Otherwise the on-demand switch is hidden unless the
     * scheduled service is on, in which case visibility is left as it was.
     */
    private fun updateSwitchVisibility(
        marketType: MarketType,
        isSrService: Boolean,
        isOnDemandService: Boolean = false,
    ) {
        layoutOdSrSwitchBinding.odSwitchIcon.isVisible = isOnDemandService
        if (marketType == MarketType.MIXED && !isSrService) {
            if (AppConfig.isG2App) {
                itemSwitchDriveScheduleBinding.apply {
                    switchLayout.isVisible = true
                    scheduleImage.setImageDrawable(context?.getDrawable(R.drawable.ico_driving))
                }
                layoutOdSrSwitchBinding.root.isVisible = false
                layoutOdSrSwitchBinding.odLayout.isVisible = false
            } else {
                itemSwitchDriveScheduleBinding.switchLayout.isVisible = false
                layoutOdSrSwitchBinding.root.isVisible = true
                layoutOdSrSwitchBinding.odLayout.isVisible = true
            }
        } else {
            if (!isSrService) {
                layoutOdSrSwitchBinding.root.isVisible = false
                layoutOdSrSwitchBinding.odLayout.isVisible = false
            }
        }
    }

    /**
     * Shows booking dialog with vehicle details based on user's profile.
     */
    private fun showBookingDialog() {
        // Business profiles get a fresh business screen, skipped when the entity or its name is
        // missing. Consumers get the existing booking host shown, then a new one added with the
        // current cards and this fragment as card listener.
        if (stationsViewModel.isBusinessProfile) {
            // Handle business profile
            FragmentTransactions.removeByTag(
                childFragmentManager,
                BusinessFragment::class.java.simpleName
            )

            val businessEntity = stationsViewModel.businessEntity ?: return
            val name = businessEntity.name ?: return
            val businessEntityFragment = BusinessFragment.newInstance(name)
            FragmentTransactions.add(
                childFragmentManager,
                businessEntityFragment,
                BusinessFragment::class.java.simpleName,
                false
            )
        } else {
            // Handle consumer profile
            showRideDialog()
            val vehicleTypeSelectionFragment =
                StationSelectionHost.newInstance(creditCards)
            vehicleTypeSelectionFragment.setCardListUpdateListener(this)
            FragmentTransactions.add(
                childFragmentManager,
                vehicleTypeSelectionFragment,
                StationSelectionHost::class.java.simpleName,
                false
            )
        }
    }

    //==========================================================================
    // MAP SETUP - Functions related to map initialization and configuration
    //==========================================================================

    private fun restoreMarket() {
        // Without a saved market the list is fetched and arrives as events; with one, it is saved
        // again, committed and staged, and the city field shows it.
        val savedMarket = stationsViewModel.savedMarket
        if (savedMarket == null) {
            stationsViewModel.fetchMarkets()
        } else {
            stationsViewModel.saveMarket(savedMarket)
            selectedMarket = savedMarket
            pendingMarket = selectedMarket
            et_city.setText(pendingMarket?.name)
        }
    }

    /**
     * City step: only the city picker and confirm button are visible, and results are reset. The
     * transition animates these changes inside the sheet.
     */
    private fun showCitySelection() {
        // Start a delayed transition and make necessary UI changes
        val bs = stationBottomSheet
        TransitionManager.beginDelayedTransition(bs)
        dateTimeSelectorLayoutBinding.containerPickerCity.isVisible = true
        dateTimeSelectorLayoutBinding.containerStation.isVisible = false
        dateTimeSelectorLayoutBinding.containerTimes.isVisible = false
        dateTimeSelectorLayoutBinding.containerPickerStations.isVisible = false
        dateTimeSelectorLayoutBinding.containerDatetimePickers.isVisible = false
        dateTimeSelectorLayoutBinding.selectTimeText.isVisible = true
        layoutStationVehiclesSelectionBinding.root.isVisible = false
        layoutReservedBinding.root.isVisible = false
        binding.layoutPaymentSwitch.isVisible = false
        binding.buttonSelectScheduledRental.isVisible = true
        binding.buttonReserveVehicle.isVisible = false
        binding.buttonReservedHome.isVisible = false
        dateTimeSelectorLayoutBinding.selectTimeText.text = getString(R.string.select_city)
        setConfirmButtonState(SelectionField.CITY)
        updateMapLayout()
        resetStations()
    }

    //==========================================================================
    // UI MANAGEMENT - Functions related to UI state and layout
    //==========================================================================

    private fun resetMapLayout() {
        // Reset the action buttons
        updateActionButtons()
        val bs = stationBottomSheet
        TransitionManager.beginDelayedTransition(bs)
        applyViewState()
    }

    /**
     * Checks whether the active rental is booked or reserved.
     */
    private fun hasActiveRental(): Boolean {
        // Only an active rental that is booked or reserved counts. That case also starts a new
        // reservation in RentalStateManager, so the check is not free of side effects.
        val activeRental = stationsViewModel.activeRental
        return if (
            activeRental != null && (activeRental.isBooked || activeRental.isReserved)
        ) {
            RentalStateManager.getInstance().startNewReservation()
            true
        } else {
            false
        }
    }

    /**
     * Needs an origin (station or place) plus start and end; outside the legacy flow a vehicle
     * type too. For example, a place with both times but no type is ready only in the legacy flow.
     */
    private fun isSearchReady(): Boolean {
        val hasLocationAndTime =
            (selectedStation != null || placeDetail != null) && startTime != null && endTime != null
        return hasLocationAndTime && (AppConfig.showLegacySRFlow || selectedVehicleType != null)
    }

    /**
     * Scroll 0 shows the divider; any other scroll shows the shadow.
     */
    private fun toggleVehicleList(state: Int) {
        if (state != 0) {
            binding.topShadowImage.isVisible = true
            binding.topDividerImage.isVisible = false
        } else {
            binding.topShadowImage.isVisible = false
            binding.topDividerImage.isVisible = true
        }
    }

    /**
     * Animates to the market's position at zoom 11.5.
     */
    private fun moveCameraToMarket(market: Market) {
        val yourLocation = market.position
        val camera = CameraPosition.Builder()
            .target(yourLocation)
            .zoom(11.5f)
            .build()
        googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(camera))
    }

    /**
     * The fragment's context is cast to MainActivity to show the message.
     */
    private fun showMessage(s: String) = (context as MainActivity).showMessage(s)

    /**
     * Checks in order: booked and parked, then booked, then reserved; a null rental changes
     * nothing. A booked rental already in BOOKED_DRIVING skips the second branch and falls through
     * to the reserved check.
     */
    private fun updateRentalState(rental: Rental?) {
        rental?.let {
            if (it.isBooked && it.isVehicleStatusBookedParked) {
                if (listener != RentalState.BOOK_PARKED) listener = RentalState.BOOK_PARKED
            } else if (it.isBooked && listener != RentalState.BOOKED_DRIVING) {
                listener = RentalState.BOOKED_DRIVING
            } else if (it.isReserved) {
                if (listener != RentalState.RESERVED) listener = RentalState.RESERVED
            }
        }
    }

    /**
     * Opened on ReasonRequested: the add-on sheet is closed and the reservation dialog opens for
     * the chosen vehicle type; its nickname reply continues in onNicknameEntered. Without a type
     * nothing opens.
     */
    private fun showVehicleDetail() {
        childFragmentManager.findFragmentByTag(InsuranceAddonBottomSheetFragment::class.java.simpleName)
            ?.let { FragmentTransactions.remove( childFragmentManager, it) }

        val vehicleTypeDetail = if (AppConfig.showLegacySRFlow) {
            selectedVehicleType2?.let { stationsViewModel.toVehicleTypeDetail(it) }
        } else {
            stationVehicleTypeAdapter.selectedStation?.vehicleTypeDetailUIModel
        }

        vehicleTypeDetail?.let {
            val reservationDialog = VehicleReservationDialogFragment.newInstance(null, it)
            reservationDialog.nicknameListener = this
            FragmentTransactions.add(childFragmentManager, reservationDialog, VehicleReservationDialogFragment::class.java.simpleName, true)
        }
    }

    /**
     * The banner shows while the station details are visible. Otherwise it is hidden only if it
     * sits at translationY 0, which it does only after being shown, since onCreateView starts it
     * off screen.
     */
    private fun updateMapLayout() {
        if (binding.layoutStationDetails.visibility == View.VISIBLE) {
            VerificationPendingHelper.showBanner(context, pendingVerificationLayout, stationsViewModel.isVerificationPending())
        } else if (pendingVerificationLayout.translationY == 0.0F) {
            VerificationPendingHelper.hideBanner(pendingVerificationLayout)
        }
    }

    /**
     * Needs a station and a user position. A station directions note is shown as a message instead
     * of opening a map.
     */
    private fun showStationDirections() {
        if (selectedStation != null && userLatLng != null) {
            if (selectedStation!!.directionsNote != null) {
                selectedStation!!.directionsNote?.let {
                    showMessage(StringResources.formatMessage(it))
                }
            } else {
                val askedLatLng = LatLng(userLatLng!!.latitude, userLatLng!!.longitude)
                val station =
                    LatLng(selectedStation!!.location.latitude, selectedStation!!.location.longitude)
                val meters = GeoUtils.distance(askedLatLng, station)
                // Within one mile (1609.34 m) walking directions are offered
                if (meters <= 1609.34)
                {
                    openWalkingDirections(station)
                } else
                {
                    openDrivingDirections(station)
                }
            }
        }
    }

    /**
     * Closes the add-on and reservation dialogs and hides the sheet, then shows a receipt that
     * cannot be cancelled; closing it leads to onBackToHome.
     */
    private fun showRentalReceipt(k: Resource<ScheduledRental>) {
        val rental = k.data ?: return

        resetDialogContent()

        childFragmentManager.findFragmentByTag(InsuranceAddonBottomSheetFragment::class.java.simpleName)?.let {
            FragmentTransactions.remove( childFragmentManager, it)
        }
        childFragmentManager.findFragmentByTag(VehicleReservationDialogFragment::class.java.simpleName)
            ?.let { FragmentTransactions.remove( childFragmentManager, it) }
        // BottomSheetBehavior will not enter the hidden state while isHideable is false, so it is
        // set first.
        bottomSheetBehavior.isHideable = true
        BottomSheetUtils.hide( bottomSheetBehavior)

        val rentalReceiptSheetFactory = RentalReceiptSheet

        rentalReceiptSheetFactory.newInstance(
            rental,
            stationsViewModel.isAddOnsEnabled(),
            stationsViewModel.isBusinessProfileSelected,
            stationsViewModel.getTimeZoneId(),
            stationsViewModel.businessEntity
        ).apply {
            isCancelable = false
            show(this@ScheduledRentalFragment.childFragmentManager, "SRRentalReceiptFragment")
        }
    }

    /**
     * Clears the committed end and its field.
     */
    private fun clearEndTime() {
        endTime = null
        dateTimeSelectorLayoutBinding.etEndTime.setText(null)
    }

    /**
     * End step: end pickers and confirm button visible, results and station details hidden.
     */
    private fun showEndTimeSelection() {
        TransitionManager.beginDelayedTransition(stationBottomSheet)
        resetStations()

        dateTimeSelectorLayoutBinding.containerEndNumberPickers.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.containerDatetimePickers.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.containerStartNumberPickers.visibility = View.GONE
        binding.doneButton.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.selectTimeText.visibility = View.VISIBLE
        layoutStationVehiclesSelectionBinding.root.visibility = View.GONE
        binding.stationVehiclesLayout.visibility = View.GONE
        binding.buttonSelectScheduledRental.visibility = View.VISIBLE
        binding.buttonReserveVehicle.visibility = View.GONE
        binding.layoutStationDetails.visibility = View.GONE
        dateTimeSelectorLayoutBinding.selectTimeText.text = resources.getText(R.string.select_station_end_time)
        setConfirmButtonState(SelectionField.END_TIME)

        if (AppConfig.showLegacySRFlow) {
            dateTimeSelectorLayoutBinding.selectTimeText.text = resources.getText(R.string.set_station_end_time)
            dateTimeSelectorLayoutBinding.containerPickerStations.visibility = View.GONE
            binding.vehicleTypesLayout.visibility = View.GONE
        }
        updateMapLayout()
    }

    /**
     * Clears picker and station state; outside the legacy flow the times are cleared as well.
     */
    private fun resetSelections() {
        if (AppConfig.showLegacySRFlow) {
            dateTimeSelectorLayoutBinding.pickerStations.displayedValues = null
            dateTimeSelectorLayoutBinding.pickerStations.value = 0
            dateTimeSelectorLayoutBinding.pickerStations.minValue = 0
            dateTimeSelectorLayoutBinding.etStation.setOnClickListener(null)
            dateTimeSelectorLayoutBinding.etStation.setText("")
        } else {
            clearStartTime()
        }
        stations.clear()
        bookingState?.reset()
        resetDialogContent()
    }

    /**
     * Throws "map == null" when created before onMapReady; zoom changes feed setSearchRadius.
     */
    private fun createRadiusControl(): MapRadiusControl {
        val radiusControl = MapRadiusControl(Objects.requireNonNull<GoogleMap>(googleMap, "map == null"))
        radiusControl.setZoomListener { setSearchRadius(it) }
        return radiusControl
    }

    /**
     * Clearing the start also clears the end, since an end depends on its start.
     */
    private fun clearStartTime() {
        startTime = null
        dateTimeSelectorLayoutBinding.etStartTime.text = null
        clearEndTime()
    }

    private fun onStationSelectorClicked(scheduledRentalFragment: ScheduledRentalFragment, view: View) {
        scheduledRentalFragment.showStationSelection()
    }

    /**
     * Start step: start pickers and confirm button visible, results and search hidden.
     */
    private fun showStartTimePicker() {
        TransitionManager.beginDelayedTransition(stationBottomSheet)
        resetStations()

        dateTimeSelectorLayoutBinding.containerStartNumberPickers.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.containerDatetimePickers.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.containerDatetimePickers.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.containerEndNumberPickers.visibility = View.GONE
        dateTimeSelectorLayoutBinding.selectTimeText.visibility = View.VISIBLE

        layoutStationVehiclesSelectionBinding.root.visibility = View.GONE

        binding.stationVehiclesLayout.visibility = View.GONE
        binding.buttonSelectScheduledRental.visibility = View.VISIBLE
        binding.searchLayout.visibility = View.GONE
        binding.vehicleTypesLayout.visibility = View.GONE

        dateTimeSelectorLayoutBinding.selectTimeText.text = resources
            .getText(R.string.select_station_start_time)
        setConfirmButtonState(SelectionField.START_TIME)

        if (AppConfig.showLegacySRFlow) {
            dateTimeSelectorLayoutBinding.selectTimeText.text = resources
                .getText(R.string.select_starting_time_text)
            dateTimeSelectorLayoutBinding.containerPickerStations.visibility = View.GONE
            binding.reserveLayout.visibility = View.GONE
        }

        updateMapLayout()
    }

    /**
     * Legacy station step: station picker and confirm button visible, results reset.
     */
    private fun showStationSelection() {
        TransitionManager.beginDelayedTransition(stationBottomSheet)
        dateTimeSelectorLayoutBinding.containerStartNumberPickers.visibility = View.GONE
        dateTimeSelectorLayoutBinding.containerPickerStations.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.containerDatetimePickers.visibility = View.GONE
        dateTimeSelectorLayoutBinding.selectTimeText.visibility = View.VISIBLE

        layoutStationVehiclesSelectionBinding.root.visibility = View.GONE
        layoutReservedBinding.root.visibility = View.GONE

        binding.stationVehiclesLayout.visibility = View.GONE
        binding.buttonSelectScheduledRental.visibility = View.VISIBLE
        binding.vehicleTypesLayout.visibility = View.GONE
        binding.reserveLayout.visibility = View.GONE

        dateTimeSelectorLayoutBinding.selectTimeText.text = resources
            .getText(R.string.select_station)
        setConfirmButtonState(SelectionField.STATION)
        updateMapLayout()
        resetStations()
    }

    /**
     * Swaps the confirm button for search and shows the vehicle section; the G2 app hides the
     * horizontal list inside it.
     */
    private fun showStationVehiclesState() {
        binding.buttonSelectScheduledRental.visibility = View.GONE

        updateActionButtons()

        binding.vehicleTypesLayout.visibility = View.GONE
        if (AppConfig.isG2App) {
            layoutStationVehiclesSelectionBinding.root.visibility = View.GONE
        } else {
            layoutStationVehiclesSelectionBinding.root.visibility = View.VISIBLE
        }

        binding.stationVehiclesLayout.visibility = View.VISIBLE

        updateMapLayout()

        if (AppConfig.showLegacySRFlow) {
            layoutReservedBinding.root.visibility = View.GONE
            binding.reserveLayout.visibility = View.GONE
        }
        defaultPaymentCardViewBinding.root.visibility = if (FeatureFlags.isDefaultPaymentCardEnabled()) View.VISIBLE else View.GONE
    }

    /**
     * Shows stations with their vehicle types. The adapter is created on the first non-empty list
     * and reused later with its selection cleared. An empty list disables reserve and shows the
     * empty text.
     */
    private fun showVehicleTypes(list: ArrayList<BaseModel>) {
        binding.searchLayout.visibility = View.GONE
        binding.vehicleTypesLayout.visibility = View.VISIBLE
        binding.vehicleTypesHeader.visibility = View.VISIBLE

        if (list.isNotEmpty()) {
            binding.tvEmptyStationList.visibility = View.GONE
            binding.stationList.visibility = View.VISIBLE
            binding.vehicleTypesTitle.visibility = View.VISIBLE
            // As with the legacy list, the search gives way to booking.
            binding.buttonShowAvailableVehicles.visibility = View.GONE
            binding.buttonReserveVehicle.visibility = View.VISIBLE

            val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            if (this::stationVehicleTypeAdapter.isInitialized) {
                stationVehicleTypeAdapter.selectedStation = null
                if (binding.stationList.layoutManager == null) {
                    binding.stationList.layoutManager = linearLayoutManager
                }
                stationVehicleTypeAdapter.multiSelectEnabled =
                    selectedVehicleType?.vehicleTypeId.equals("-1")
                stationVehicleTypeAdapter.updateItems(list)
                if (binding.stationList.adapter == null) {
                    binding.stationList.adapter = stationVehicleTypeAdapter
                }
            } else {
                binding.stationList.layoutManager = linearLayoutManager
                stationVehicleTypeAdapter = VehicleStationAdapter(list, this, selectedVehicleType?.vehicleTypeId.equals("-1"))
                stationVehicleTypeAdapter.selectedStation = null
                binding.stationList.adapter = stationVehicleTypeAdapter
            }
            // The adapter gets the committed times for its rows.
            stationVehicleTypeAdapter.setDateRange(
                startTime,
                endTime
            )
        } else {
            Analytics2.logEvent(
                getString(R.string.scheduled_rental_create_no_vehicle_types_available_shown),
                "screen"
            )

            binding.vehicleTypesTitle.visibility = View.GONE
            binding.stationList.visibility = View.GONE
            binding.tvEmptyStationList.visibility = View.VISIBLE
            setReserveEnabled(false)
        }
        updateMapLayout()
    }

    /**
     * Needs add-on data and a price. An estimate passes its amount as text, and the first add-on
     * already chosen in the view model is preselected.
     */
    private fun showAddOnsSheet(vehicleType: VehicleTypeDetail, resource: Resource<List<AddOn>>) {
        val list = resource.data ?: return
        resetDialogContent()

        val previousSheet = childFragmentManager.findFragmentByTag(InsuranceAddonBottomSheetFragment::class.java.simpleName)
        if (previousSheet != null) {
            FragmentTransactions.remove(childFragmentManager, previousSheet)
        }

        vehicleType.price?.let { price: Price ->
            val vehicleTypeInfo: VehicleTypeInfo = VehicleTypeInfo.fromVehicleTypeDetail(vehicleType)
            val estimate =
                if (price.type == Price.PriceType.ESTIMATE) price.amount.toString() else null
            val addOnsFragment = InsuranceAddonBottomSheetFragment.newInstance(
                estimate, vehicleTypeInfo, list,
                addOn = stationsViewModel.selectedAddOns()?.keys?.firstOrNull()
            )
            FragmentTransactions.add(
                childFragmentManager, addOnsFragment,
                InsuranceAddonBottomSheetFragment::class.java.simpleName, true
            )
        }
    }

    // Offers Google Maps navigation in a bottom sheet
    private fun showMapNavigationOptions(mapIntent: Intent) {
        // Offers a single Google Maps button; nothing is shown while detached from an activity.
        val buttons = ArrayList<DebouncingButton>()
        val customBottomSheetDialogFragment = ActionSheetFragment.create(
            R.drawable.bottom_sheet_cancel_button_background,
            R.color.maps_navigation_bottom_sheet_cancel_text_color,
            null, null, null, null, null, null
        )
        val hostActivity = activity
        if (hostActivity != null) {
            val button = DebouncingButton(hostActivity)
            button.text = getString(R.string.google_maps)
            button.setOnClickListener { view ->
                onGoogleMapsClicked(this, mapIntent, customBottomSheetDialogFragment, view)
            }
            buttons.add(button)
            customBottomSheetDialogFragment.setButtons(buttons)
            customBottomSheetDialogFragment.show(hostActivity.supportFragmentManager, null)
        }
    }

    /**
     * Starts the map intent, then closes the sheet.
     */
    private fun onGoogleMapsClicked(
        scheduledRentalFragment: ScheduledRentalFragment,
        mapIntent: Intent,
        customBottomSheetDialogFragment: ActionSheetFragment,
        view: View
    ) {
        scheduledRentalFragment.startActivity(mapIntent)
        customBottomSheetDialogFragment.dismiss()
    }

    private fun onDismissClicked(scheduledRentalFragment: ScheduledRentalFragment, view: View) {
        scheduledRentalFragment.onBackToHome()
    }

    /**
     * Search button: the legacy flow asks for availability at the station, the other flow searches
     * for the chosen vehicle type.
     */
    private fun onSearchClicked(scheduledRentalFragment: ScheduledRentalFragment, view: View) {
        if (AppConfig.showLegacySRFlow) {
            scheduledRentalFragment.showLoadingAndRequestAvailability()
        } else {
            scheduledRentalFragment.fetchAvailableVehicles(false)
        }
    }

    /**
     * Start date picker handler. Legacy: the start at this index is staged and end times are
     * fetched for it. Otherwise the start time picker is refilled for the date now shown.
     */
    private fun onPickerValueChanged(scheduledFragment: ScheduledRentalFragment, picker: NumberPicker?, oldValue: Int, newValue: Int) {
        if (AppConfig.showLegacySRFlow) {
            val dateTime = scheduledFragment.stationsViewModel.startTimeAt(newValue)
            if (dateTime != null) {
                scheduledFragment.pendingStartTime = dateTime
                scheduledFragment.selectedStation?.let {
                    scheduledFragment.stationsViewModel.fetchEndTimes(it, dateTime)
                }
            }
        } else {
            val availableStartTimes = scheduledFragment.stationsViewModel.startTimeLabels()
            if (availableStartTimes.isNotEmpty() && newValue < availableStartTimes.size) {
                val selectedStartTime = availableStartTimes[newValue]
                scheduledFragment.updateStartTimePickers(availableStartTimes)
            }
        }
    }

    /**
     * Both outcomes refresh stations, so an interrupted animation still updates them.
     */
    private fun createCameraCallback(): GoogleMap.CancelableCallback {
        return object : GoogleMap.CancelableCallback {
            override fun onCancel() {
                refreshVehicles()
            }

            override fun onFinish() {
                refreshVehicles()
            }
        }
    }

    private fun onLocationSettingsClicked(scheduledRentalFragment: ScheduledRentalFragment, view: View) {
        VerificationPendingHelper.show(scheduledRentalFragment.activity as BaseActivity)
    }

    /**
     * Fills start dates and stages the first one; a null or empty list leaves the picker as it
     * was.
     */
    private fun showPickerDates(list: List<DateTime>?) {
        if (!list.isNullOrEmpty()) {
            dateTimeSelectorLayoutBinding.pickerStartDate.visibility = View.VISIBLE
            populateDatePicker(list, dateTimeSelectorLayoutBinding.pickerStartDate, getString(R.string.station_date_month_day), true)
            pickerValueListener.onValueChange(null, 0, 0)
        }
    }

    /**
     * Legacy bookings need all three values and a vehicle type detail. The other flow falls back
     * to the station picked in the list when the given one has no id, and may send a null detail.
     */
    private fun showLoadingAndReserveRental(
        station: Station?,
        start: DateTime?,
        end: DateTime?,
        vehicleTypeDetail: VehicleTypeDetail?
    ) {
        if (AppConfig.showLegacySRFlow) {
            if (station != null && start != null && end != null) {
                val dialog: Dialog? = dialog
                dialog?.show()
                if (vehicleTypeDetail != null) {
                    stationsViewModel.createRentalWithVehicleType(station, start, end, vehicleTypeDetail)
                }
            }
        } else {
            var rentalStation = station
            // Fall back to the station picked in the vehicle type list
            if (rentalStation?.id == null) {
                rentalStation = stationVehicleTypeAdapter.selectedStation
            }
            if (rentalStation != null && start != null && end != null) {
                val dialog: Dialog? = dialog
                dialog?.show()
                stationsViewModel.createRental(rentalStation, start, end, vehicleTypeDetail)
            }
        }
    }

    /**
     * Tapping the default card row loads cards, then opens the booking screen.
     */
    private fun onSearchClick(view: View) {
        observeStationRequests()
    }

    /**
     * Start time picker handler: stages a start from the legacy list, or from the times of the
     * date under the start date picker.
     */
    private fun onTimeValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        if (AppConfig.showLegacySRFlow) {
            val time = stationsViewModel.getTimeAt(newVal)
            if (time != null) {
                pendingDateTime = time
            }
        } else {
            // Times are grouped by the date label currently shown in the date picker
            val dateLabels = stationsViewModel.getDateLabels()
            val timesByDate = stationsViewModel.getTimesByDate()
            val times = timesByDate[dateLabels[dateTimeSelectorLayoutBinding.pickerStartDate.value]]
            if (times != null) {
                pendingDateTime = times[newVal]
            }
        }
    }

    /**
     * Dismisses the current dialog and puts a new, unshown loading dialog in its place, so callers
     * use it to end a loading state.
     */
    private fun resetDialogContent() {
        dialog?.dismiss()
        context?.let {
            dialog = DialogFactory.createLoadingDialog(it)
        }
    }

    /**
     * Toggles the sheet after a 500 ms delay.
     */
    private fun onBottomSheetToggleClick(view: View) {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.expandDelayed(500L)
        } else {
            bottomSheetBehavior.collapseDelayed(500L)
        }
    }

    /**
     * Stages the first start through the listener before committing, so updateDateDisplay takes
     * the first time. The start is committed only after a new market or station; the end is
     * dropped because it belonged to the old start.
     */
    private fun populateStartTimes(list: List<DateTime>?) {
        if (!boundsAnimationPending) resetDialogContent()
        if (list.isNullOrEmpty()) return
        dateTimeSelectorLayoutBinding.pickerStartTime.visibility = View.VISIBLE
        populateDatePicker(list, dateTimeSelectorLayoutBinding.pickerStartTime, getTimeFormatPattern(), false)
        endDateChangeListener.onValueChange(null, 0, 0)
        if (formDirty) updateDateDisplay()
        endTime = null
        formDirty = false
        isDateSelectable = true
    }

    /**
     * Logged in only. The callback reads the in-use card from creditCards, which CardsLoaded has
     * just refilled, rather than from its own argument.
     */
    private fun refreshDefaultPaymentCard() {
        if (stationsViewModel.isLoggedIn()) {
            stationsViewModel.fetchCreditCards(false, {}) { _: List<CreditCard> ->
                val card = creditCards.firstOrNull { it.inUse }
                context?.let {
                    CalendarDialogHelper.showCard(
                        it,
                        card,
                        defaultPaymentCardViewBinding.defaultPaymentCardIcon,
                        defaultPaymentCardText
                    )
                }
            }
        }
    }

    private fun onLocationSearchClick(view: View) {
        LocationSearchBottomSheet.newInstance().show(childFragmentManager, "LocationSearchBottomSheet")
    }

    /**
     * Stages the station and previews it: a route inside the market, a zoom outside it.
     */
    private fun onStationValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        if (stations.isNotEmpty()) {
            val station = stations[newVal]
            pendingStation = station
            if (isCustomerInsideMarket(stationsViewModel.market)) {
                showStationRoute(station)
            } else {
                animateToStation(station)
            }
        }
    }

    /**
     * Records the view model's market and shows its outline. A real change also posts
     * VehicleTypeChangedEvent, refreshes the market and updates the city text.
     */
    private fun onMarketStateChanged(state: MarketSelector.SelectionResult) {
        val market = stationsViewModel.market
        if (market != null) {
            currentMarket = market
            disposables?.showMarket(market)
        }
        if (state is MarketSelector.SelectionResult.MarketChanged) {
            EventBus.getDefault().post(VehicleTypeChangedEvent())
            stationsViewModel.market?.let { stationsViewModel.refreshMarket(it) }
            state.market?.let { disposables?.showMarket(it) }
            et_city.setText(currentMarket?.name)
        }
    }

    private fun onCitySearchClick(view: View) {
        LocationSearchBottomSheet.newInstance().show(childFragmentManager, "LocationSearchBottomSheet")
    }

    /**
     * Picker values are replaced in an order that keeps labels and range consistent; three values
     * with index 1 give range 0 to 2 with the middle one selected. An empty array leaves the
     * picker untouched.
     */
    private fun setPickerValues(picker: NumberPicker, values: Array<String>, selectedIndex: Int = 0) {
        if (values.isNotEmpty()) {
            picker.visibility = View.VISIBLE
            // Clear the old labels first so a shorter range does not clash with them
            picker.displayedValues = null
            picker.minValue = 0
            picker.maxValue = values.size - 1
            picker.wrapSelectorWheel = false
            picker.displayedValues = values
            picker.value = selectedIndex
        }
    }

    /**
     * Profile switch: the place pin goes, a profile dialog replaces the loading one, the origin
     * returns to the current location, stations reload, and the card and reserve button are
     * refreshed.
     */
    fun onProfileChanged(isBusiness: Boolean) {
        val dialogTexts = RentalDialogTexts(stationsViewModel.businessEntity)
        stationMarker?.remove()
        val latLng = stationsViewModel.lastLocation
        Handler().postDelayed({ onMapClick(this, latLng) }, 500L)
        resetStations()
        dialog = (
            DialogFactory.createProfileDialog(
                context,
                dialogTexts.getTitle(context, isBusiness),
                dialogTexts.getIcon(),
                dialogTexts.getMessage(context, isBusiness),
                isBusiness
            )
        )
        dialog?.show()
        useCurrentLocation()
        stationsViewModel.market?.let {
            stationsViewModel.loadMarketStations(it)
        } ?: stationsViewModel.loadDefaultStations()
        refreshDefaultPaymentCard()
        updateReserveButton()
    }

    /**
     * Reserve from the booking host goes through the same eligibility check.
     */
    override fun onReserveClicked(
        station: Station,
        startTime: DateTime,
        endTime: DateTime,
        vehicleTypeDetail: VehicleTypeDetail
    ) {
        checkEligibilityAndBook(station, startTime, endTime, vehicleTypeDetail)
    }

    override fun setReserveEnabled(enabled: Boolean) {
        binding.buttonReserveVehicle.isEnabled = enabled
    }

    override fun hideLoading() {
        binding.loadingView.hide()
    }

    /**
     * A place from search becomes the origin in place of a station: the summary layout is shown,
     * results are cleared, nearby stations are fetched, and the pin is created once, then moved.
     */
    override fun onPlaceSelected(placeDetail: PlaceDetail) {
        bindLocationField(placeDetail.name, false)
        this.placeDetail = placeDetail
        selectedStation = null
        applyViewState()
        resetStations()
        selectedStation?.let { stationsViewModel.deselectStation(it) }
        fetchNearbyStations(placeDetail.latLng)
        if (stationMarker == null) {
            stationMarker = googleMap?.addMarker(
                MarkerOptions().position(placeDetail.latLng).title(placeDetail.name)
                    .icon(BitmapDescriptorFactory.fromBitmap(MarkerIcons.drawableToBitmap(requireContext(), R.drawable.ico_map_location_pin)))
            )
        } else {
            stationMarker?.setPosition(placeDetail.latLng)
        }
        moveCameraTo(placeDetail.latLng)
    }

    /**
     * Add-ons chosen: the legacy flow reserves the snapped vehicle at the selected station; the
     * other flow needs the list's station plus both times and returns quietly without them.
     */
    override fun onScheduled(addOns: Map<AddOn, Boolean>?) {
        addOnSelections = addOns
        if (AppConfig.showLegacySRFlow) {
            dialog?.show()
            selectedVehicleType2?.let {
                val detail = stationsViewModel.toVehicleTypeDetail(it)
                stationsViewModel.createReservation(detail, selectedStation, startTime, endTime, addOnSelections)
            }
        } else {
            val station = stationVehicleTypeAdapter.selectedStation ?: return
            val start = startTime ?: return
            val end = endTime ?: return
            dialog?.show()
            stationsViewModel.createReservation(null, station, start, end, addOnSelections)
        }
    }

    override fun selectInUseCard() {
        refreshDefaultPaymentCard()
    }

    /**
     * Opens the timeline with the station's types, the committed times, the chosen date and the
     * view model's block size.
     */
    override fun onVehicleTypeTimelineClicked(vehicleTypeDetail: VehicleTypeDetail, stationUIModel: Station) {
        VehicleTypeTimeLineFragment.newInstance(
            childFragmentManager,
            vehicleTypeDetail,
            ArrayList(stationUIModel.vehicleTypes.orEmpty()),
            stationUIModel,
            startTime,
            endTime,
            selectedDate,
            stationsViewModel.getBlockSize()
        )
    }

    /**
     * A slot picked on the timeline becomes the booking: its times and its station with the
     * vehicle type shown there, then booking goes on as from the reserve button.
     */
    override fun onCalendarViewScheduled(station: Station, startTime: DateTime, endTime: DateTime, vehicleTypeDetail: VehicleTypeDetail) {
        this.startTime = startTime
        this.endTime = endTime
        // The copy carries the chosen type, so later steps that read the adapter's selection, such
        // as onScheduled, book the same type.
        val chosen = station.copy(vehicleTypeDetailUIModel = vehicleTypeDetail)
        stationVehicleTypeAdapter.selectedStation = chosen
        checkEligibilityAndBook(chosen, startTime, endTime, vehicleTypeDetail)
    }

    /** The receipt was closed: the screen starts over. */
    override fun onBackToHome() {
        refreshScreen()
    }

    /**
     * Same as onScheduled, with a reason added; the stored add-on choices are reused.
     */
    override fun onNicknameEntered(reason: String) {
        if (AppConfig.showLegacySRFlow) {
            val station = selectedStation ?: return
            val start = startTime ?: return
            val end = endTime ?: return
            dialog?.show()
            selectedVehicleType2?.let {
                val detail = stationsViewModel.toVehicleTypeDetail(it)
                stationsViewModel.createReservationWithReason(detail, station, start, end, addOnSelections, reason)
            }
        } else {
            val station = stationVehicleTypeAdapter.selectedStation ?: return
            val start = startTime ?: return
            val end = endTime ?: return
            dialog?.show()
            stationsViewModel.createReservationWithReason(null, station, start, end, addOnSelections, reason)
        }
    }

    /**
     * Availability loads only when both times are set.
     */
    override fun onStationClicked(station: Station) {
        val start = startTime ?: return
        val end = endTime ?: return
        stationsViewModel.loadStationAvailability(start, end, station)
    }

    /**
     * Stops without a customer or an activity. The booking lambda goes to LoginRequiredHelper with
     * the view model's rules and messages, and that helper decides whether it runs.
     */
    fun checkEligibilityAndBook(
        station: Station?,
        startTime: DateTime?,
        endTime: DateTime?,
        vehicleTypeDetail: VehicleTypeDetail?
    ) {
        val customer = stationsViewModel.getCustomer() ?: return
        val activity = activity ?: return
        val rules = stationsViewModel.getEligibilityRules()
        val messages = stationsViewModel.getEligibilityMessages()
        LoginRequiredHelper(rules, customer, messages).show(activity, false) {
            showLoadingAndReserveRental(station, startTime, endTime, vehicleTypeDetail)
        }
    }

    /**
     * Stops the keyboard from resizing the layout (onDestroy restores resize) and creates the view
     * model scoped to this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            val factory = StationsViewModelFactory(it.application)
            stationsViewModel = ViewModelProvider(
                this,
                factory
            ).get(StationsViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = StationBasedRentalsBinding.inflate(inflater, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        // The banner binding is bound to the same root view.
        verificationPendingViewBinding = PricingInfoBinding.bind(binding.root)


        dateTimeSelectorLayoutBinding = binding.layoutTimes
        defaultPaymentCardViewBinding = binding.reserveDefaultPaymentCardView
        itemSwitchDriveScheduleBinding = binding.layoutDriveNow
        layoutOdSrSwitchBinding = binding.layoutOdSrSwitch
        layoutStationVehiclesSelectionBinding = binding.layoutVehicles
        layoutReservedBinding = binding.layoutReserved
        stationBottomSheet = binding.stationBottomSheet


        pendingVerificationLayout = verificationPendingViewBinding.root
        // The banner starts 500 px off screen.
        pendingVerificationLayout.translationY = 500F
        stationsBottomSheetViewAnimator = BottomSheetAnimator(stationBottomSheet)

        defaultPaymentCardText = defaultPaymentCardViewBinding.defaultPaymentCardText
        et_city = dateTimeSelectorLayoutBinding.etCity

        if (AppConfig.showLegacySRFlow) {
            binding.containerLocation.visibility = View.GONE
            binding.etLocation.visibility = View.GONE
            dateTimeSelectorLayoutBinding.containerCity.visibility = View.VISIBLE
            dateTimeSelectorLayoutBinding.containerStation.visibility = View.VISIBLE
            layoutReservedBinding.root.visibility = View.VISIBLE
        }

        // A fresh view has no vehicle type detail, so onResume loads the default stations.
        selectedVehicleType2 = null
        stationsViewModel.fetchStations()

        return binding.root
    }

    /**
     * Restores keyboard resizing for the activity.
     */
    override fun onDestroy() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onDestroy()
    }

    /**
     * Map outlines belong to the view and are cleared with it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mapFragment = null
        disposables?.clear()
    }

    /**
     * Stops the view model's updates and the sheet animation before pausing.
     */
    override fun onPause() {
        stationsViewModel.stopUpdates()
        stationsBottomSheetViewAnimator.cancel()
        (activity as? MainActivity)?.onStationsPaused()
        super.onPause()
    }

    /**
     * Disables the card row, starts the view model and re-registers observers on each resume; the
     * legacy flow hides the location search and restores the market.
     */
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity).onStationsResumed()
        }
        Logger.d("ScheduledRentalFragment", toString())
        disablePaymentCard()


        setActionBarIcon(R.drawable.logo_small)

        stationsViewModel.start(requireContext())

        observeStations()

        stationsViewModel.error.observe(this, errorObserver)
        if (AppConfig.showLegacySRFlow) {
            binding.containerLocation.visibility = View.GONE
            binding.etLocation.visibility = View.GONE
            restoreMarket()
        }
        if (selectedVehicleType2 == null) {
            stationsViewModel.loadDefaultStations()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dateTimeSelectorLayoutBinding.selectTimeText.visibility = View.GONE
        // Wiring: start date to pickerValueListener, start time to endDateChangeListener, end date
        // to endDateListener, end time to endDayPickerListener, city to endHourPickerListener,
        // stations to endMinutePickerListener.
        dateTimeSelectorLayoutBinding.pickerStartDate.setOnValueChangedListener(pickerValueListener)
        dateTimeSelectorLayoutBinding.pickerStartTime.setOnValueChangedListener(endDateChangeListener)
        dateTimeSelectorLayoutBinding.pickerEndDate.setOnValueChangedListener(endDateListener)
        dateTimeSelectorLayoutBinding.pickerEndTime.setOnValueChangedListener(endDayPickerListener)
        dateTimeSelectorLayoutBinding.pickerCity.setOnValueChangedListener(endHourPickerListener)
        dateTimeSelectorLayoutBinding.pickerStations.setOnValueChangedListener(endMinutePickerListener)

        et_city.setOnClickListener(cityClickListener)

        dateTimeSelectorLayoutBinding.etStation.setOnClickListener(startDateClickListener)
        dateTimeSelectorLayoutBinding.etStartTime.setOnClickListener(marketClickListener)
        dateTimeSelectorLayoutBinding.etEndTime.setOnClickListener(endTimeClickListener2)

        binding.buttonSelectScheduledRental.setOnClickListener (endDateClickListener)
        binding.buttonReserveVehicle.setOnClickListener(endTimeClickListener)
        binding.buttonReservedHome.setOnClickListener { onDismissClicked(this, it) }

        binding.ivGps.setOnClickListener(driveNowClickListener)
        layoutOdSrSwitchBinding.root.setOnClickListener(dateClickListener)
        val h1: DriverLicenseUpdateView = binding.driverLicenseUpdateView
        h1.setActivity(activity as MainActivity)

        itemSwitchDriveScheduleBinding.switchLayout.setOnClickListener(dateClickListener)
        itemSwitchDriveScheduleBinding.scheduleText.setText(getString(R.string.reserve_now_switch))

        if (AppConfig.showLegacySRFlow) {
            dateTimeSelectorLayoutBinding.textInputLayoutStartTime.hint =
                getString(R.string.scheduled_rental_start_datetime)
            dateTimeSelectorLayoutBinding.textInputLayoutEndTime.hint =
                getString(R.string.scheduled_rental_end_datetime)
        }
        if (!this::infoWindowAdapter.isInitialized) {
            infoWindowAdapter = MapInfoWindowAdapter(requireContext()
            )
        }

        // Create map fragment for this layout
        mapFragment = SupportMapFragment.newInstance().also { fragment ->
            childFragmentManager.beginTransaction()
                .replace(R.id.layout_carsharing_fragments_container, fragment).commit()
            fragment.getMapAsync(mapReadyCallback)
        }


        updateActionButtons()

        // The cast throws when the argument is missing.
        val type = arguments?.getSerializable("market_type") as MarketType

        val isDriveNowEnabled = stationsViewModel.isDriveNowEnabled()
        val isScheduledRentalEnabled = currentMarket?.preferredRentalMode == MarketType.SCHEDULED
        // isDriveNowEnabled fills the isSrService parameter, and the scheduled-mode preference of
        // currentMarket fills isOnDemandService.
        updateSwitchVisibility(type, isDriveNowEnabled, isScheduledRentalEnabled)

        // A known market without a ready search shows the loading dialog.
        if (currentMarket != null) {
            if (!isSearchReady()) {
                dialog?.show()
            }
        }
        currentMarket?.let {
            stationsViewModel.selectMarket(it)
        } ?: run {
            stationsViewModel.selectDefaultMarket()
        }
        pendingVerificationLayout.setOnClickListener { v ->
            onLocationSettingsClicked(
                this,
                v
            )
        }
        defaultPaymentCardViewBinding.root.setOnClickListener { v -> onSearchClick(v) }
        binding.headerView.setOnClickListener { v -> onBottomSheetToggleClick(v) }
        binding.containerLocation.setOnClickListener { v -> onLocationSearchClick(v) }
        binding.etLocation.setOnClickListener { v -> onCitySearchClick(v) }

        updateMapLayout()
        setupVehicleList()

        binding.buttonShowAvailableVehicles.setOnClickListener { v -> onSearchClicked(this, v) }

        updateReserveButton()
    }

    /**
     * Called after the receipt closes. The legacy flow restores the market and the end is cleared.
     * Once MainActivity is ready and this fragment is resumed without a booked or reserved rental,
     * all selections, layout, results and the route are reset, and scheduled mode brings the sheet
     * back after 500 ms; any other mode refreshes the activity.
     */
    override fun refreshScreen() {
        if (AppConfig.showLegacySRFlow) {
            restoreMarket()
        }
        clearEndTime()

        (activity as? MainActivity)?.let { activity ->
            MainActivityHelper.forActivity(activity)
                .runWhenReady({
                    if (isResumed && !hasActiveRental()) {
                        resetSelections()
                        resetMapLayout()
                        resetStations()
                        drawRoute(null)
                        if (stationsViewModel.getSelectedRentalMode() == MarketType.SCHEDULED) {
                            BottomSheetUtils.showDelayed(bottomSheetBehavior, 500)
                            bottomSheetBehavior.isHideable = false
                        }
                    }

                    if (stationsViewModel.getSelectedRentalMode() != MarketType.SCHEDULED) {
                        MainActivityHelper.forActivity(getActivity() as MainActivity?).refresh()
                    }

                }, true)
        }
    }
}
