package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.utils.isCustomerInsideMarket
import com.lordedex.massiv.adapter.AvailableVehicleAdapter
import com.lordedex.massiv.adapter.AvailableVehicleTypeAdapter
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.view.AvailableVehicleTypeView
import com.lordedex.massiv.view.AvailableVehicleView
import com.toyotaconnected.share.R
import app.config.AppConfig
import app.config.DimensionUtils
import app.config.FeatureFlags
import app.config.ViewScrollUtils
import java.util.Calendar
import java.util.Date
import app.binding.AvailableVehicleRecyclerBinding
import app.binding.DateTimePickerLayoutBinding
import app.binding.DefaultPaymentCardBinding
import app.binding.StationBasedRentalsBinding
import app.binding.VehicleTypeInfoBinding
import org.joda.time.DateTime
import qd.BottomSheetUtils
import qd.formatLocationName
import sd.RentalCreationCallback
import sd.StationHost
import vd.BookingState
import app.torretix.StationsViewModel

/**
 * Screen for booking a scheduled, station-based rental. The market type is read from the fragment
 * arguments set in newInstance.
 */
class ScheduledRentalFragment : BaseAboutDialogFragment(),
        StationSelectionHost.StationSelectionListener,
        AddOnsBottomSheet.OnScheduledListener,
        VehicleReservationDialogFragment.OnNicknameListener,
        LocationSearchBottomSheet.OnPlaceSelectedListener,
        RentalReceiptSheet.RentalReceiptListener,
        StationHost, RentalCreationCallback {

    companion object {
        fun newInstance(marketType: MarketType): ScheduledRentalFragment {
            val fragment = ScheduledRentalFragment()
            val args = Bundle().apply {
                // Whatever reads the arguments must use the same "market_type" key and cast back
                // to MarketType.
                putSerializable("market_type", marketType)
            }
            fragment.arguments = args
            return fragment
        }
    }

    lateinit private var stationsViewModel: StationsViewModel
    private var googleMap: GoogleMap? = null

    lateinit private var binding: StationBasedRentalsBinding
    lateinit private var layoutReservedBinding: VehicleTypeInfoBinding
    lateinit private var dateTimeSelectorLayoutBinding: DateTimePickerLayoutBinding
    lateinit private var defaultPaymentCardViewBinding: DefaultPaymentCardBinding
    lateinit private var layoutStationVehiclesSelectionBinding: AvailableVehicleRecyclerBinding

    lateinit private var bottomSheetBehavior: BottomSheetBehavior<View>

    private var creditCards: ArrayList<CreditCard>? = null
    private var availableVehicleTypeView: AvailableVehicleTypeView? = null
    private var availableVehicleView: AvailableVehicleView? = null

    private var vehicleAdapter: AvailableVehicleTypeAdapter? = null
    private var marketVehicleAdapter: AvailableVehicleAdapter? = null
    private var startTime: DateTime? = null
    /**
     * pendingDateTime holds the picked value until updateDateDisplay copies it into startTime.
     */
    private var pendingDateTime: DateTime? = null
    private var bookingState: BookingState? = null
    private var locationName: String? = null

    enum class SelectionField {
        START_TIME,
        END_TIME,
        STATION,
        CITY
    }

    private fun applyViewState() {
        dateTimeSelectorLayoutBinding.root.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.containerTimes.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.containerDatetimePickers.visibility = View.GONE
        dateTimeSelectorLayoutBinding.containerStartNumberPickers.visibility = View.GONE
        dateTimeSelectorLayoutBinding.containerEndNumberPickers.visibility = View.GONE
        binding.paymentSwitchLayout.visibility = View.VISIBLE
        binding.selectScheduledRentalButton.visibility = View.GONE

        // Must run after selectScheduledRentalButton is set to GONE, because updateActionButtons
        // reads that visibility; called earlier, it could hide showAvailableVehiclesButton.
        updateActionButtons()
        binding.reserveVehicleButton.visibility = View.GONE
        dateTimeSelectorLayoutBinding.selectTimeText.visibility = View.GONE

        layoutStationVehiclesSelectionBinding.root.visibility =
                if (AppConfig.showLegacySRFlow2) View.GONE else View.VISIBLE

        defaultPaymentCardViewBinding.root.visibility =
                if (FeatureFlags.isDefaultPaymentCardEnabled()) View.VISIBLE else View.GONE

        updateMapLayout()

        if (AppConfig.showLegacySRFlow2) {
            dateTimeSelectorLayoutBinding.containerPickerStations.visibility = View.GONE
            dateTimeSelectorLayoutBinding.containerStation.visibility = View.VISIBLE
            dateTimeSelectorLayoutBinding.containerPickerCity.visibility = View.GONE
            layoutReservedBinding.root.visibility = View.GONE
            binding.reservedHomeButton.visibility = View.GONE
        }
    }

    private fun bindLocationField(label: String, isStation: Boolean): TextInputEditText {

        // All labels share the single etLocation field, so each call overwrites the previous text
        // and icon.
        val editText = binding.etLocation
        editText.setText(label.formatLocationName())

        val context = requireContext()
        val icon =
            when {
                isStation -> R.drawable.ico_station_small
                // The raw label is compared with the localized current-location string before
                // formatting. A station icon takes precedence over both.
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

    private fun resetStations() {
        binding.srVehicleInfo.visibility = View.GONE
        binding.stationList.visibility = View.GONE
        binding.emptyStationList.visibility = View.GONE
        binding.reserveVehicleButton.visibility = View.GONE
        binding.bottomDivider.visibility = View.GONE

        // Refreshes the action buttons after the results are hidden and before the view model
        // state is reset.
        updateActionButtons()
        stationsViewModel.reset()
    }

    private fun updateActionButtons() {
        // showAvailableVehiclesButton and selectScheduledRentalButton are kept mutually exclusive.
        // Change the other button's visibility before calling this.
        binding.showAvailableVehiclesButton.visibility =
                if (binding.selectScheduledRentalButton.visibility == View.GONE)
                        View.VISIBLE
                else View.GONE

        binding.showAvailableVehiclesButton.setEnabledWithAlpha(isSearchReady())
    }

    private fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(stationBottomSheet)

        bottomSheetBehavior.S(
                object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            binding.bottomSheetScroll.t(View.FOCUS_UP)
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // A NaN offset is ignored so no map padding is derived from it.
                        if (slideOffset.isNaN()) return
                        // BottomSheetBehavior reports slideOffset from -1 (hidden) through 0
                        // (collapsed) to 1 (expanded), so this factor runs 0 to 2. For example,
                        // scrollY 300 at offset 0.5 gives 300 * 1.5 = 450 px of bottom map
                        // padding.
                        val refSlideOffset = slideOffset + 1

                        ViewScrollUtils.setScrollListener(bottomSheet) { _, scrollY ->
                            val scrollAmount = (scrollY * refSlideOffset).toInt()
                            googleMap?.setPadding(0, 0, 0, scrollAmount)
                        }
                    }
                }
        )

        bottomSheetBehavior.t0(false)

        BottomSheetUtils.setup(bottomSheetBehavior)

        val stationSheet = stationBottomSheet
        stationSheet.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    // Runs on every layout pass, so the map's bottom padding follows the sheet
                    // height. Left padding is the square_button dimension plus 20, or just 20 when
                    // resources are null.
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
                            // The value passed is the header plus the location container's
                            // measured heights plus 42 dp, read after layout so the measured
                            // heights are current.
                            bottomSheetBehavior.v0(
                                    binding.headerView.measuredHeight +
                                            binding.locationContainer.measuredHeight +
                                            DimensionUtils.dpToPx(42, it)
                            )
                        }
                    }
                }
        )
    }

    private fun updateDateDisplay() {

        // startTime always takes pendingDateTime, even when it is null. In that case startTime is
        // cleared but the field keeps its old text.
        startTime = pendingDateTime
        startTime?.let { timeToUse ->
            val dateStr = formatDateTime(timeToUse)

            dateTimeSelectorLayoutBinding.etStartTime.setText(dateStr)
        }

        updateActionButtons()
    }

    private fun setupVehicleList() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        layoutStationVehiclesSelectionBinding.vehicleRecycler.layoutManager = layoutManager

        // Only one adapter is created, chosen by showLegacySRFlow2. The other adapter field stays
        // null.
        if (AppConfig.showLegacySRFlow2) {
            marketVehicleAdapter = AvailableVehicleAdapter()

            layoutStationVehiclesSelectionBinding.vehicleRecycler.adapter = marketVehicleAdapter
        } else {
            vehicleAdapter = AvailableVehicleTypeAdapter()

            layoutStationVehiclesSelectionBinding.vehicleRecycler.adapter = vehicleAdapter
        }
    }

    private fun isSameDay(dateTime: DateTime): Boolean {
        val today = Calendar.getInstance().apply { time = Date() }
        val inputDate = Calendar.getInstance().apply { time = dateTime.toDate() }

        return today.get(Calendar.DAY_OF_YEAR) == inputDate.get(Calendar.DAY_OF_YEAR)
    }

    private fun openDrivingDirections(location: LatLng) {
        // The format arguments are latitude then longitude. The app URI is tried first, with the
        // browser URI as the second argument.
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

    private fun setupScrollListener() {
        // Applies the current scroll position once so the vehicle list state is correct before the
        // first scroll event.
        toggleVehicleList(binding.bottomSheetScroll.scrollY)

        binding.bottomSheetScroll.setOnScrollChangeListener(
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

    private fun observeStations() {
        // removeObservers clears every observer this owner has, so calling this again replaces the
        // previous observers instead of delivering each update twice.
        stationsViewModel.stationsUpdates.removeObservers(viewLifecycleOwner)
        stationsViewModel.stationsUpdates.observe(viewLifecycleOwner) {
            update ->
            handleStationsEvent(update)
        }

        stationsViewModel.creditCardUpdates.removeObservers(viewLifecycleOwner)

        stationsViewModel.creditCardUpdates.observe(viewLifecycleOwner) { update -> handleCreditCardEvent(update) }
    }

    private fun handleStationSelection(station: Station) {
        // Inside the market the camera zooms to the station bounds; outside it, the camera
        // animates to the station itself.
        if (isCustomerInsideMarket(stationsViewModel.market)) {
            zoomToStationBounds(station)
        } else {
            animateToStation(station)
        }
    }

}
