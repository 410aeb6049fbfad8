package com.lordedex.massiv.fragment

import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.p_2
import app.binding.AvailableVehicleRecyclerBinding
import app.binding.DateTimePickerLayoutBinding
import app.binding.DefaultPaymentCardBinding
import app.binding.StationBasedRentalsBinding
import butterknife.internal.Utils
import callback.RentalCreationCallback
import callback.StationHost
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleType
import com.lordedex.massiv.model.VehicleTypeDetail
import com.lordedex.massiv.view.AvailableVehicleTypeView
import com.lordedex.massiv.view.AvailableVehicleView
import com.toyotaconnected.share.R
import map.MapRadiusControl
import org.joda.time.DateTime
import place.PlaceDetail
import app.config.AppConfig
import app.config.DateFormatter.formatDate
import util.onSizeReady
import util.setBusinessText
import app.torretix.StationsViewModel
import java.util.ArrayList
import java.util.Date

class ScheduledRentalFragment : BaseAboutDialogFragment(), StationSelectionHost.StationSelectionListener,
    InsuranceAddonBottomSheetFragment.OnScheduledListener,
    VehicleReservationDialogFragment.OnNicknameListener, LocationSearchBottomSheet.OnPlaceSelectedListener,
    RentalReceiptSheet.RentalReceiptListener, StationHost, RentalCreationCallback  {
    private lateinit var binding: StationBasedRentalsBinding
    private lateinit var stationsViewModel: StationsViewModel
    private lateinit var default_payment_card_text: TextView
    private val stations: MutableList<Station> = ArrayList()
    private val markets: MutableList<Market> = ArrayList()
    private var creditCards: ArrayList<CreditCard>? = null
    private var placeDetail: PlaceDetail? = null
    private var userLatLng: LatLng? = null
    private var startTime: DateTime? = null
    private var endTime: DateTime? = null
    private var selectedMarket: Market? = null
    private var selectedStation: Station? = null
    private var selectedVehicleType: VehicleType? = null
    private var stationMarker: Marker? = null
    private var bottomSheetBehavior:BottomSheetBehavior<View>? = null
    private val lazyController: Lazy<MapRadiusControl> = lazy { createRadiusControl() }
    private lateinit var dateTimeSelectorLayoutBinding:DateTimePickerLayoutBinding
    private lateinit var defaultPaymentCardViewBinding:DefaultPaymentCardBinding
    private var boundsAnimationPending = false
    private var isDateSelectable = false
    private var endDateTime: DateTime? = null
    private var pendingMarket: Market? = null
    private var pendingStation: Station? = null
    private var googleMap: GoogleMap? = null
    private lateinit var layoutStationVehiclesSelectionBinding: AvailableVehicleRecyclerBinding

    private fun disablePaymentCard() {
        default_payment_card_text.isEnabled = false
        loadDefaultPaymentCard()
    }

    private fun centerVehicleTypeList(vehicleTypeList: List<VehicleTypeDetail>) {
        val firstChild = layoutStationVehiclesSelectionBinding.vehicleRecycler.getChildAt(0)
        // Padding is applied only while paddingLeft is still 0, so later calls leave it alone. The
        // first child must already be laid out.
        if (firstChild != null && layoutStationVehiclesSelectionBinding.vehicleRecycler.paddingLeft == 0) {
            firstChild.onSizeReady { viewWidth: Int, _: Int ->
                if (viewWidth > 0) {
                    // Half a child's width on each side, so a 300 px item gives 150 px, letting
                    // the first and last items snap to the centre.
                    val horizontalPadding = viewWidth / 2
                    layoutStationVehiclesSelectionBinding.vehicleRecycler.setPadding(horizontalPadding, 0, horizontalPadding, 0)
                    layoutStationVehiclesSelectionBinding.vehicleRecycler.layoutManager?.scrollToPosition(
                        VEHICLE_TYPE_REPEAT - (VEHICLE_TYPE_REPEAT % vehicleTypeList.size) + vehicleTypeList.size - 1)
                }
            }
        }
    }

    private fun fetchNearbyStations(location: LatLng) {
        // Seconds since epoch, so two loads in the same second share a channel id.
        val channelId = (System.currentTimeMillis() / 1000).toString()
        stationsViewModel.loadStations(location, channelId, getString(R.string.google_api_key), context?.getString(R.string.date_format_picker)
                ?: "", selectedStation?.id)
    }

    private fun applyEndTime() {
        // endTime takes whatever endDateTime holds, even null. The text field changes only for a
        // non-null value.
        endTime = endDateTime
        endTime?.let {
            val endTime = formatDateTime(it)
            dateTimeSelectorLayoutBinding.etEndTime.setText(endTime)
        }
        updateActionButtons()
    }

    // Highlights the vehicle or vehicle type that the list snaps to.
    private fun createVehicleSnapHelper(): p_2 {
        return object : p_2() {
            override fun h(layoutManager: RecyclerView.LayoutManager): View? {
                val view = super.h(layoutManager)
                if (AppConfig.showsIndividualVehicles()) {
                    availableVehicleView?.setHighlighted(false)
                    if (view != null && view is AvailableVehicleView) {
                        view.setHighlighted(true)
                        availableVehicleView = view
                        // Views in the list must carry the matching tag type, or this cast throws
                        // ClassCastException.
                        vehicleTypeDetail = view.tag as AvailableVehicleTypeDetail
                    }
                } else if (view != null && view is AvailableVehicleTypeView && view != availableVehicleTypeView) {
                    availableVehicleTypeView?.setHighlighted(false)
                    view.setHighlighted(true)
                    availableVehicleTypeView = view
                    selectedVehicleType = view.tag as VehicleType
                    // When neither panel is showing, the type is still recorded but the book
                    // button and date selection are left as they are.
                    if (binding.detailsPanel.visibility != View.VISIBLE && binding.summaryPanel.visibility != View.VISIBLE) {
                        return view
                    }
                    setBookButtonEnabled(false)
                    isDateSelectable = true
                }
                return view
            }
        }
    }

    private fun selectFirstStation() {
        if (stations.isNotEmpty()) {
            // Picker index 0 is kept in step with stations[0].
            selectStation(stations[0])
            dateTimeSelectorLayoutBinding.pickerStations.value = 0
        }
    }

    private fun animateToStation(station: Station) {
        val dur = resources.getInteger(R.integer.map_zoom_speed)
        val zoom = resources.getInteger(R.integer.map_zoom).toFloat()
        // Stopping the running animation first means its callback gets onCancel instead of
        // onFinish.
        googleMap?.stopAnimation()
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(station.location.latitude, station.location.longitude), zoom), dur, createCameraCallback())
    }

    private fun getLazyViewModel():MapRadiusControl { return lazyController.value }

    private fun handlePendingClick(gaAction: String) {
        if (gaAction == resources.getText(R.string.scheduled_rental_create_set_city_clicked)) {
            // Pending selections are applied once and then cleared.
            pendingMarket?.let { selectMarket(it); pendingMarket = null }
        } else if (gaAction == resources.getText(R.string.scheduled_rental_create_set_station_clicked)) {
            pendingStation?.let { selectStation(it); pendingStation = null }
        } else if (gaAction == resources.getText(R.string.scheduled_rental_create_set_scheduled_rental_starttime_clicked)) {
            updateDateDisplay()
            // End-time selection and the start-time update run 500 ms later on the current
            // thread's looper.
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

    private fun zoomToStationBounds(station: Station) {
        val boundsBuilder = LatLngBounds.Builder()
        // Requires a known user location, and throws otherwise.
        val ui = userLatLng!!
        val userPos = LatLng(ui.latitude, ui.longitude)
        val stationPos = LatLng(station.location.latitude, station.location.longitude)
        val padding = resources.getDimension(R.dimen.map_bounds_padding).toInt()
        boundsBuilder.include(userPos)
        boundsBuilder.include(stationPos)
        // Cleared before animating so the bounds zoom is not repeated.
        boundsAnimationPending = false
        googleMap?.stopAnimation()
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding), createCameraCallback())
    }

    private fun moveCameraTo(location: LatLng) {
        // Jumps without animation to a fixed zoom of 10.
        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10f))
    }

    private fun populateDatePicker(dates: List<DateTime>, datePicker: NumberPicker, dayFormat: String, isMonthView: Boolean) {
        val dateArray = ArrayList<String>()
        // Clearing displayedValues first lets the range change without a length mismatch against
        // the old array. dates must not be empty, since maxValue would become -1.
        datePicker.displayedValues = null
        datePicker.minValue = 0
        datePicker.maxValue = dates.size - 1
        val todayString = DateFormat.format("dd", Date()) as String
        val weekOfDayFormat = getString(R.string.station_date_day_of_week)
        val todayLabel = getString(R.string.text_today)
        val dateTemplate = getString(R.string.station_picker_format)
        for (date in dates) {
            val dayPresentation = formatDate(dayFormat, date)
            val dateText = when {
                // Only the month view shows a day label, which is the "today" text for the current
                // day. Otherwise the label is empty and only the day part is filled in.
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

    private fun animateCameraToCurrentLocation(onCameraReady: () -> Unit) {
        googleMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(LocationUtil.latLng,
                Utils.getFloat(requireContext(), R.dimen.map_zoom_level)),
            resources.getInteger(R.integer.map_zoom_speed), object : GoogleMap.CancelableCallback {
                override fun onFinish() {
                    // Runs only if the animation finishes. A cancelled animation never calls
                    // onCameraReady.
                    onCameraReady()
                }

                override fun onCancel() {
                }
            })
    }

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

    private fun getTimeFormatPattern(): String {
        // Follows the device's 12/24-hour setting.
        return if (DateFormat.is24HourFormat(context)) getString(R.string.station_time_of_day_picker_24_hr_format) else getString(R.string.station_time_of_day_picker_format)
    }

    private fun updateReserveButton() {
        context?.let { ctx ->
            val reserveButton = binding.buttonReserveVehicle
            if (stationsViewModel.isBusinessProfile()){
                reserveButton.background = ContextCompat.getDrawable(ctx, R.drawable.b2b_scheduled_rental_reserve_button_selector)
            } else {
                reserveButton.background = ContextCompat.getDrawable(ctx, R.drawable.scheduled_rental_reserve_button_selector)
            }
            reserveButton.setBusinessText(ctx, R.string.b2b_schedule_with_business, R.string.schedule_button, true)
        }
    }

    private fun refreshMapAndStations() {
        showEndTimeSelection()
        refreshStationsWithTime()
    }

    private fun useCurrentLocation() {
        bindLocationField(getString(R.string.sr_current_location), false)
        applyViewState()
        val currentLocationText = getString(R.string.sr_current_location)
        placeDetail = PlaceDetail(stationsViewModel.getCurrentLatLng(), currentLocationText)
        // The station is cleared before the fetch, so no station id is sent with it.
        selectedStation = null
        fetchNearbyStations(stationsViewModel.getCurrentLatLng())
    }

    companion object {
        private const val VEHICLE_TYPE_REPEAT = 1073741823

        @JvmStatic
        fun newInstance(marketType: MarketType): ScheduledRentalFragment {
            val fragment = ScheduledRentalFragment()
            val args = Bundle()
            // Key under which the market type is stored in the fragment arguments.
            args.putSerializable("market_type", marketType)
            fragment.arguments = args
            return fragment
        }
    }

    enum class SelectionField {
        START_TIME,
        END_TIME,
        STATION,
        CITY
    }
}
