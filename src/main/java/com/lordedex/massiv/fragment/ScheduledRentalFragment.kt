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
import maps.MapRadiusControl
import dates.DateUtils
import listeners.MarketSelectionListener
import listeners.RentalCreationCallback
import listeners.StationHost
import markers.BookingState
import markers.MarketMarkerManager
import places.PlaceDetail
import animation.BottomSheetAnimator

/**
 * Shows station-based scheduled rentals: city, station and start/end pickers, plus station markers
 * and walking routes on a map.
 */
class ScheduledRentalFragment : BaseFragment(), StationSelectionHost.StationSelectionListener,
    ScheduleDialog.OnScheduledListener, NicknameDialog.OnNicknameListener,
    PlaceSearchDialog.OnPlaceSelectedListener, RentalReceiptDialog.RentalReceiptListener, StationHost,
    RentalCreationCallback {
    private lateinit var binding: StationBasedRentalsBinding
    private lateinit var dateTimeSelectorLayoutBinding: DateTimePickerLayoutBinding
    private lateinit var layoutReservedBinding: VehicleTypeInfoBinding
    private lateinit var layoutOdSrSwitchBinding: ScheduleOptionsBinding
    private lateinit var defaultPaymentCardViewBinding: DefaultPaymentCardBinding
    private lateinit var layoutStationVehiclesSelectionBinding: AvailableVehicleRecyclerBinding
    private lateinit var itemSwitchDriveScheduleBinding: DriveScheduleBinding
    private lateinit var bottomBinding: PricingInfoBinding

    private lateinit var stationsViewModel : StationsViewModel

    private var googleMap: GoogleMap? = null
    private val vehicleViewModel: MapRadiusControl by lazy { getVehicleViewModel(this) }

    companion object {
        fun newInstance(marketType: MarketType): ScheduledRentalFragment =
            ScheduledRentalFragment().apply {
                // The market type is stored as a Serializable under "market_type". Readers must
                // use the same key.
                arguments = Bundle().apply { putSerializable("market_type", marketType) }
            }

        /**
         * Compared directly with the result of GeoUtils.distance, so that result must be in the
         * same unit as 1609.34.
         */
        private const val ROUTE_MAX_WALKING_DISTANCE: Double = 1609.34 // 1 mile
    }

    private lateinit var infoWindowAdapter: MapInfoWindowAdapter
    private lateinit var vehicleAdapter: AvailableVehicleAdapter
    private lateinit var stationVehicleTypeAdapter: AvailableVehicleTypeAdapter
    private var vehicleStationAdapter: VehicleStationAdapter? = null

    private var mapFragment: SupportMapFragment? = null

    private var selectedMarket: Market? = null
    private var chosenStation: Station? = null
    private var currentMarket: Market? = null

    private var selectedStation: Station? = null
    private val markets: MutableList<Market> = ArrayList()
    private val stations: MutableList<Station> = ArrayList()

    private var startTime: DateTime? = null
    private var pendingStartTime: DateTime? = null
    private var endTime: DateTime? = null

    private var pendingEndTime: DateTime? = null

    private var selectedStartDateKey: String? = null
    private lateinit var selectedEndDateKey: String

    private var endDateTime: DateTime? = null

    private var pendingDateTime: DateTime? = null

    private var listener: CarsharingFragment.RentalState? = CarsharingFragment.RentalState.VEHICLE_SELECTION

    private var addOnSelections: Map<AddOn, Boolean>? = null

    lateinit var bottomSheetFrame: FrameLayout
    private var bottomSheetAnimator: BottomSheetAnimator? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var isBoundsAnimationPending: Boolean = false

    private var isFormDirty: Boolean = true
    private var isDateSelectable: Boolean = true

    private var pendingMarket: Market? = null
    private var pendingStation: Station? = null

    private var selectedVehicleType: VehicleType? = null
    private var selectedVehicleType2: AvailableVehicleTypeDetail? = null

    private var userLatLng: LatLng? = null
    private var stationMarker: Marker? = null
    private var routePolyline: Polyline? = null

    private var bookingState: BookingState? = null
    private var placeDetail: PlaceDetail? = null
    private var selectedDate: Date? = null
    lateinit var pendingVerificationLayout: LinearLayout
    private lateinit var et_city: TextInputEditText
    private lateinit var defaultPaymentCardText: TextView
    private var availableVehicleTypeView: AvailableVehicleTypeView? = null
    private var availableVehicleView: AvailableVehicleView? = null
    private var creditCards: ArrayList<CreditCard> = ArrayList<CreditCard>()
    private var disposables: MarketSelectionListener? = null
    @SuppressLint("MissingPermission")
    private val mapReadyCallback: OnMapReadyCallback = OnMapReadyCallback { googleMap ->
        onMapReady(this, googleMap)
    }


    enum class SelectionField {
        START_TIME, END_TIME, STATION, CITY
    }

    private val dateClickListener: View.OnClickListener = View.OnClickListener { v ->
        onFooterClick(
            this,
            v
        )
    }

    private val driveNowClickListener: View.OnClickListener = View.OnClickListener { v ->
        onResetClick(
            this,
            v
        )
    }

    private val endDateClickListener: View.OnClickListener = View.OnClickListener { v ->
        onSelectionButtonClick(
            this,
            v
        )
    }

    private val endTimeClickListener: View.OnClickListener = View.OnClickListener { v ->
        onConfirmClick2(
            this,
            v
        )
    }

    private val startDateClickListener: View.OnClickListener = View.OnClickListener { v ->
        onStationSelectorClicked(
            this,
            v
        )
    }

    private val marketClickListener: View.OnClickListener = View.OnClickListener { v ->
        onDoneButtonClick(
            this,
            v
        )
    }

    private val endTimeClickListener2: View.OnClickListener = View.OnClickListener { v ->
        onConfirmClick(
            this,
            v
        )
    }

    private val pickerValueListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            onPickerValueChanged(
                this,
                picker,
                oldVal,
                newVal
            )
        }

    private val endDateChangeListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            onStartTimePicked(
                this,
                picker,
                oldVal,
                newVal
            )
        }

    private val endDateListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker?, oldVal: Int, newVal: Int ->
            onStartDateChanged(
                this,
                picker,
                oldVal,
                newVal
            )
        }

    private val endDayPickerListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker?, oldVal: Int, newVal: Int ->
            onEndTimeChanged(
                this,
                picker,
                oldVal,
                newVal
            )
        }

    private val markerClickListener: GoogleMap.OnMarkerClickListener =
        GoogleMap.OnMarkerClickListener { marker: Marker -> onMarkerClick2(this, marker) }

    private val infoWindowClickListener: GoogleMap.OnInfoWindowClickListener =
        GoogleMap.OnInfoWindowClickListener { marker: Marker ->
            onMarkerClick(
                this,
                marker
            )
        }

    private val cityClickListener: View.OnClickListener = View.OnClickListener { v ->
        onBottomSheetButtonClick(
            this,
            v
        )
    }

    private val endMinutePickerListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            onStationPicked(
                this,
                picker,
                oldVal,
                newVal
            )
        }

    private val endHourPickerListener: NumberPicker.OnValueChangeListener =
        NumberPicker.OnValueChangeListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            onMarketPickerChanged(
                this,
                picker,
                oldVal,
                newVal
            )
        }

    private fun showStationRoute(station: Station) {
        // Any earlier route is removed first, even when no new route is requested (unknown user
        // position or a distant station). This keeps a stale line off the map.
        routePolyline?.let {
            it.remove()
            routePolyline = null
        }
        // The station is highlighted whatever its distance, while zooming and directions happen
        // only within walking range.
        bookingState?.highlightStation(station)
        userLatLng?.let { userPosition ->
            val userLat = LatLng(
                userPosition.latitude,
                userPosition.longitude
            )
            val stationPosition = LatLng(
                station.getLocation().latitude,
                station.getLocation().longitude
            )
            val distance: Double = GeoUtils.distance(
                userLat,
                stationPosition
            )
            // A walking route is only requested for stations within walking distance.
            if (distance <= ROUTE_MAX_WALKING_DISTANCE) {
                zoomToStationBounds(station)
                val ctx: Context? = context
                // With the fragment detached, context is null and no directions are requested.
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

    private fun populateCityPicker(markets: List<Market>?) {
        // The progress indicator is hidden even for a null or empty list. In that case the city
        // picker keeps its previous contents.
        hideProgress()
        val selectedMarketName = selectedMarket?.name
        val displayedNames = ArrayList<String>()
        if (markets != null && !markets.isEmpty()) {
            // With one market there is nothing to choose, so the city field stops responding to
            // taps and its container is hidden.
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
            // The labels set below contain one name per market, covering exactly the range
            // 0..size-1.
            dateTimeSelectorLayoutBinding.pickerCity.maxValue = markets.size - 1
            for (market in markets) {
                displayedNames.add(market.name)
            }
            dateTimeSelectorLayoutBinding.pickerCity.displayedValues = displayedNames
                .toTypedArray()
            // indexOf gives -1 when no market was selected or the selected one is not in the new
            // list.
            dateTimeSelectorLayoutBinding.pickerCity.value = displayedNames.indexOf(selectedMarketName)
        }
    }

    private fun onStartDateChanged(
        fragment: ScheduledRentalFragment,
        picker: NumberPicker?,
        oldVal: Int,
        newVal: Int
    ) {
        // In the legacy flow, end times are loaded only once both a station and a start time are
        // set. Otherwise only pendingEndTime changes.
        if (AppConfig.showLegacySRFlow2) {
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
            // The guard also returns early when there are no end-date keys.
            if (endDateKeys.isNotEmpty() && newVal < endDateKeys.size) {
                val pickedKey = endDateKeys[newVal]
                // These lookups read pickerEndDate.value rather than newVal, so the call from
                // populateEndDates with newVal 0 still uses whichever date the picker currently
                // shows.
                val endTimes = fragment.stationsViewModel.getEndTimesByDate()[
                    endDateKeys[fragment.dateTimeSelectorLayoutBinding.pickerEndDate.value]
                ]
                if (endTimes != null) {
                    val endTimePicker = fragment.dateTimeSelectorLayoutBinding.pickerEndTime
                    val timeFormat = DateFormatter.getTimeFormatAsPerDeviceSettings(fragment.context)
                    // The time picker is rebuilt from the chosen date's times, shown in 12- or
                    // 24-hour form according to the device setting.
                    fragment.setupPicker(endTimePicker, DateUtils.toDisplayStrings(endTimes, timeFormat))
                    fragment.endDateTime =
                        endTimes[fragment.dateTimeSelectorLayoutBinding.pickerEndTime.value]
                }
                fragment.selectedEndDateKey =
                    endDateKeys[fragment.dateTimeSelectorLayoutBinding.pickerEndDate.value]
                val keyTimes = fragment.stationsViewModel.getEndTimesByDate()[fragment.selectedEndDateKey]
                if (keyTimes != null) {
                    // When the selected key has times, this assignment replaces the endDateTime
                    // set from the time picker above.
                    fragment.endDateTime = rh.r_2.c0(keyTimes)
                }
            }
        }
    }

    private fun drawMarkets(markets: List<Market>?, selectedMarket: Market?, map: GoogleMap?) {
        if (markets == null || map == null) {
            return
        }
        // The earlier manager is cleared before its reference is replaced. After that it cannot be
        // reached.
        disposables?.clear()
        disposables = MarketMarkerManager(requireActivity(), map, markets)
        if (selectedMarket != null) {
            disposables?.selectMarket(selectedMarket)
        }
        // The first access here initializes the lazy vehicleViewModel, which then receives both
        // camera move and idle events.
        map.setOnCameraMoveListener(vehicleViewModel)
        map.setOnCameraIdleListener(vehicleViewModel)
    }

    private fun populateEndDates(dates: List<DateTime>?) {
        // A null list leaves the pickers untouched, while an empty list resets and hides them.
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

            // Setting a NumberPicker's values in code does not call its OnValueChangeListener, so
            // the end-date handler is called by hand to fill the end-time picker for the date now
            // shown. A null picker and 0 are passed because the handler does not rely on them.
            endDateListener.onValueChange(null, 0, 0)
        } else {
            clearEndTime()

            // Labels are cleared before both pickers are collapsed to the single index 0.
            dateTimeSelectorLayoutBinding.pickerEndDate.displayedValues = null
            dateTimeSelectorLayoutBinding.pickerEndTime.displayedValues = null

            dateTimeSelectorLayoutBinding.pickerEndDate.minValue = 0
            dateTimeSelectorLayoutBinding.pickerEndDate.maxValue = 0

            dateTimeSelectorLayoutBinding.pickerEndTime.minValue = 0
            dateTimeSelectorLayoutBinding.pickerEndTime.maxValue = 0

            dateTimeSelectorLayoutBinding.pickerEndDate.visibility = View.INVISIBLE
            dateTimeSelectorLayoutBinding.pickerEndTime.visibility = View.INVISIBLE

            // Both end values are cleared so no end time from an earlier date list stays selected
            // once no end dates are offered.
            pendingEndTime = null
            endDateTime = null
        }
    }

    private fun moveCameraToPosition(fragment: ScheduledRentalFragment, position: LatLng) {
        fragment.moveCameraTo(position)
    }

    private fun populateStations(stations: List<Station>) {
        // The previous name is captured before selectedStation is cleared, so the picker can
        // return to the same station if it is still listed.
        val previousStationName = if (selectedStation == null) null else selectedStation!!.name
        // Cleared in both branches, so an empty list leaves no station selected.
        selectedStation = null
        val displayedStations = ArrayList<String>()
        if (!stations.isEmpty()) {
            this.stations.clear()
            this.stations.addAll(stations)
            if (AppConfig.showLegacySRFlow2) {
                if (stations.size == 1) {
                    dateTimeSelectorLayoutBinding.etStation.setOnClickListener(null)
                    dateTimeSelectorLayoutBinding.stationDownArrow.visibility = View.GONE
                } else {
                    dateTimeSelectorLayoutBinding.etStation.setOnClickListener(startDateClickListener)
                    dateTimeSelectorLayoutBinding.stationDownArrow.visibility = View.VISIBLE
                }
                dateTimeSelectorLayoutBinding.pickerStations.visibility = View.VISIBLE
                // The old labels are dropped before the range changes, so the labels and the range
                // never disagree in length.
                dateTimeSelectorLayoutBinding.pickerStations.displayedValues = null
                dateTimeSelectorLayoutBinding.pickerStations.minValue = 0
                dateTimeSelectorLayoutBinding.pickerStations.maxValue = stations.size - 1
            }

            val map = googleMap

            if (map != null) {
                // BookingState is tied to one GoogleMap. It is rebuilt when the map instance has
                // changed, because its markers would otherwise go to the old map.
                if (bookingState == null || bookingState!!.getGoogleMap() != map) {
                    bookingState = BookingState(map)
                }
                // Markers are cleared before stations are added, so repeated calls do not stack
                // duplicate markers.
                bookingState?.clearMarkers()
                bookingState?.addStations(stations)
            }

            if (AppConfig.showLegacySRFlow2) {
                for (station in stations) {
                    displayedStations.add(station.name)
                }
                dateTimeSelectorLayoutBinding.pickerStations.displayedValues = displayedStations
                    .toTypedArray()
                dateTimeSelectorLayoutBinding.pickerStations.value =
                    displayedStations.indexOf(previousStationName)
            }

            // The user position is refreshed each time stations load. showStationRoute reads it to
            // measure the walking distance.
            this.userLatLng = LocationUtil.getLatLng()
            if (AppConfig.showLegacySRFlow2) {
                // Only the legacy flow picks a station automatically.
                selectFirstStation()
            }
        } else {
            resetSelections()
        }
        // Runs for both empty and non-empty station lists.
        resetDialogContent()
    }

    private fun onEndTimeChanged(
        fragment: ScheduledRentalFragment,
        picker: NumberPicker?,
        oldVal: Int,
        newVal: Int
    ) {
        if (AppConfig.showLegacySRFlow2) {
            val endTime = fragment.stationsViewModel.getEndTimeAt(newVal)
            if (endTime != null) {
                fragment.endDateTime = endTime
            }
        } else {
            // The date comes from the picker's current position, and newVal indexes into that
            // date's times.
            val endDateKeys = fragment.stationsViewModel.getEndDateKeys()
            val endTimes = fragment.stationsViewModel.getEndTimesByDate()[
                endDateKeys[fragment.dateTimeSelectorLayoutBinding.pickerEndDate.value]
            ]
            if (endTimes != null) {
                fragment.endDateTime = endTimes[newVal]
            }
        }
    }

    private fun showRideDialog() {
        FragmentTransactions.show(
            childFragmentManager,
            StationSelectionHost::class.java.simpleName
        )
    }
}
