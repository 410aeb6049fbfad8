package com.lordedex.massiv.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.NumberPicker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Price
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.adapter.VehicleStationAdapter
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleType
import com.lordedex.massiv.model.VehicleTypeDetail
import com.lordedex.massiv.model.VehicleTypeInfo
import com.lordedex.massiv.view.CustomBottomSheetDialogFragment
import com.lordedex.massiv.view.DebouncingButton
import com.toyotaconnected.share.R
import app.config.AnalyticsLogger
import app.config.AppConfig
import app.config.FeatureFlags
import app.config.FragmentTransactions
import java.util.ArrayList
import java.util.Objects
import app.binding.AvailableVehicleRecyclerBinding
import app.binding.DateTimePickerLayoutBinding
import app.binding.DefaultPaymentCardBinding
import app.binding.StationBasedRentalsBinding
import app.binding.VehicleTypeInfoBinding
import ne.MapRadiusControl
import org.joda.time.DateTime
import sd.RentalCreationCallback
import sd.StationHost
import app.availability.VerificationPendingHelper
import app.torretix.Resource
import app.torretix.StationsViewModel
import xd.BaseModel

/**
 * Handles scheduled rental creation: start time, station and vehicle type selection.
 */
class ScheduledRentalFragment : BaseAboutDialogFragment(), StationSelectionHost.StationSelectionListener, InsuranceAddonBottomSheetFragment.OnScheduledListener,
    VehicleReservationDialogFragment.OnNicknameListener, LocationSearchBottomSheet.OnPlaceSelectedListener, RentalReceiptSheet.RentalReceiptListener, StationHost, RentalCreationCallback
{
    private lateinit var stationsViewModel: StationsViewModel

    // Passed to setConfirmButtonState to tell it which selection step is active.
    enum class SelectionField {
        START_TIME,
        END_TIME,
        STATION,
        CITY
    }

    companion object {

        /**
         * The market type is stored under "market_type"; whatever reads it back must use the same
         * key.
         */
        fun newInstance(marketType: MarketType): ScheduledRentalFragment {
            val fragment = ScheduledRentalFragment()
            val args = Bundle()
            args.putSerializable("market_type", marketType)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: StationBasedRentalsBinding
    private lateinit var dateTimeSelectorLayoutBinding: DateTimePickerLayoutBinding
    private lateinit var layoutStationVehiclesSelectionBinding: AvailableVehicleRecyclerBinding
    private lateinit var layoutReservedBinding: VehicleTypeInfoBinding
    private lateinit var defaultPaymentCardViewBinding: DefaultPaymentCardBinding

    private var mapFragment: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    private lateinit var stationVehicleTypeAdapter: VehicleStationAdapter

    private var stationMarker: Marker? = null

    private var selectedVehicleType: VehicleType? = null
    private var selectedVehicleType2: AvailableVehicleTypeDetail? = null

    private var startTime: DateTime? = null
    private var endTime: DateTime? = null

    private var pendingStartTime: DateTime? = null

    private var cityEditText: TextInputEditText? = null

    private var selectedMarket: Market? = null

    private var selectedStation: Station? = null

    private var chosenStation: Station? = null

    private lateinit var infoWindowClickListener: GoogleMap.OnInfoWindowClickListener

    private val pickerValueListener =
        NumberPicker.OnValueChangeListener { picker, oldValue, newValue ->
            onPickerValueChanged(this, picker, oldValue, newValue)
        }

    private fun createRadiusControl(): MapRadiusControl {
        // Throws NullPointerException with "map == null" if called before the map is ready.
        val radiusControl = MapRadiusControl(Objects.requireNonNull<GoogleMap>(googleMap, "map == null"))
        radiusControl.sliderChangeListener = { applySlideOffset(it) }
        return radiusControl
    }

    // The end time depends on the start time, so clearing the start also clears the end.
    private fun clearStartTime() {
        startTime = null
        dateTimeSelectorLayoutBinding.startTimeText.text = null
        clearEndTime()
    }

    private fun onStationSelectorClicked(scheduledRentalFragment: ScheduledRentalFragment, view: View) {
        scheduledRentalFragment.showStationSelection()
    }

    private fun showStartTimePicker() {
        // Must run before the visibility changes below so that they animate as one transition.
        TransitionManager.beginDelayedTransition(getStationBottomSheet())
        resetStations()

        dateTimeSelectorLayoutBinding.startTimeLayout.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.timePickerLayout.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.pickerLayout.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.endTimeLayout.visibility = View.GONE
        dateTimeSelectorLayoutBinding.selectionTitle.visibility = View.VISIBLE

        layoutStationVehiclesSelectionBinding.root.visibility = View.GONE

        binding.stationVehiclesLayout.visibility = View.GONE
        binding.selectButton.visibility = View.VISIBLE
        binding.searchLayout.visibility = View.GONE
        binding.vehicleTypesLayout.visibility = View.GONE

        dateTimeSelectorLayoutBinding.selectionTitle.text = resources
            .getText(R.string.select_station_start_time)
        setConfirmButtonState(SelectionField.START_TIME)

        // Runs after the default title is set so the legacy flow can override it. The station row
        // and reserve layout stay hidden there.
        if (AppConfig.showLegacySRFlow2) {
            dateTimeSelectorLayoutBinding.selectionTitle.text = resources
                .getText(R.string.select_starting_time_text)
            dateTimeSelectorLayoutBinding.stationLayout.visibility = View.GONE
            binding.reserveLayout.visibility = View.GONE
        }

        updateMapLayout()
    }

    private fun showStationSelection() {
        TransitionManager.beginDelayedTransition(getStationBottomSheet())
        dateTimeSelectorLayoutBinding.startTimeLayout.visibility = View.GONE
        dateTimeSelectorLayoutBinding.stationLayout.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.timePickerLayout.visibility = View.GONE
        dateTimeSelectorLayoutBinding.selectionTitle.visibility = View.VISIBLE

        layoutStationVehiclesSelectionBinding.root.visibility = View.GONE
        layoutReservedBinding.root.visibility = View.GONE

        binding.stationVehiclesLayout.visibility = View.GONE
        binding.selectButton.visibility = View.VISIBLE
        binding.vehicleTypesLayout.visibility = View.GONE
        binding.reserveLayout.visibility = View.GONE

        dateTimeSelectorLayoutBinding.selectionTitle.text = resources
            .getText(R.string.select_station)
        setConfirmButtonState(SelectionField.STATION)
        updateMapLayout()
        resetStations()
    }

    private fun showStationVehiclesState() {
        binding.selectButton.visibility = View.GONE

        updateActionButtons()

        binding.vehicleTypesLayout.visibility = View.GONE
        // In the G2 app the per-station vehicle list stays hidden even in this state.
        if (AppConfig.isG2App2) {
            layoutStationVehiclesSelectionBinding.root.visibility = View.GONE
        } else {
            layoutStationVehiclesSelectionBinding.root.visibility = View.VISIBLE
        }

        binding.stationVehiclesLayout.visibility = View.VISIBLE

        updateMapLayout()

        if (AppConfig.showLegacySRFlow2) {
            layoutReservedBinding.root.visibility = View.GONE
            binding.reserveLayout.visibility = View.GONE
        }
        // The default payment card shows only when its feature flag is on.
        defaultPaymentCardViewBinding.root.visibility = if (FeatureFlags.isDefaultPaymentCardEnabled()) View.VISIBLE else View.GONE
    }

    private fun showVehicleTypes(list: ArrayList<BaseModel>) {
        binding.searchLayout.visibility = View.GONE
        binding.vehicleTypesLayout.visibility = View.VISIBLE
        binding.vehicleTypesHeader.visibility = View.VISIBLE

        if (list.isNotEmpty()) {
            binding.noVehicleTypesText.visibility = View.GONE
            binding.vehicleTypesRecycler.visibility = View.VISIBLE
            binding.vehicleTypesTitle.visibility = View.VISIBLE

            val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The adapter is reused across calls. The layout manager and adapter are attached only
            // when missing, so the recycler is not reset on every search. Only the selection and
            // the items are replaced.
            if (this::stationVehicleTypeAdapter.isInitialized) {
                stationVehicleTypeAdapter.setSelection(null)
                if (binding.vehicleTypesRecycler.layoutManager == null) {
                    binding.vehicleTypesRecycler.layoutManager = linearLayoutManager
                }
                stationVehicleTypeAdapter.setAllVehicleTypes(
                    selectedVehicleType?.id.equals("-1")
                )
                stationVehicleTypeAdapter.setItems(list)
                if (binding.vehicleTypesRecycler.adapter == null) {
                    binding.vehicleTypesRecycler.adapter = stationVehicleTypeAdapter
                }
            } else {
                binding.vehicleTypesRecycler.layoutManager = linearLayoutManager
                stationVehicleTypeAdapter = VehicleStationAdapter(list, this, selectedVehicleType?.id.equals("-1"))
                stationVehicleTypeAdapter.setSelection(null)
                binding.vehicleTypesRecycler.adapter = stationVehicleTypeAdapter
            }
            // Runs on every non-empty call, so the adapter always holds the current start and end.
            stationVehicleTypeAdapter.setRentalTimes(
                startTime,
                endTime
            )
        } else {
            AnalyticsLogger.logEvent(
                getString(R.string.scheduled_rental_create_no_vehicle_types_available_shown),
                "screen"
            )

            binding.vehicleTypesTitle.visibility = View.GONE
            binding.vehicleTypesRecycler.visibility = View.GONE
            binding.noVehicleTypesText.visibility = View.VISIBLE
            // With no vehicle types there is nothing to book, so booking is blocked.
            setBookButtonEnabled(false)
        }
        updateMapLayout()
    }

    private fun showAddOnsSheet(vehicleType: VehicleTypeDetail, resource: Resource<List<AddOn>>) {
        // Returns without showing anything while the resource has no data, for example while
        // loading or after an error.
        val list = resource.data ?: return
        resetDialogContent()

        // Removes any earlier sheet with the same tag first, so at most one add-on sheet is
        // attached.
        val previousSheet = childFragmentManager.findFragmentByTag(InsuranceAddonBottomSheetFragment::class.java.simpleName)
        if (previousSheet != null) {
            FragmentTransactions.remove(childFragmentManager, previousSheet)
        }

        // No sheet is shown when the vehicle type has no price.
        vehicleType.price?.let { price: Price ->
            val vehicleTypeInfo: VehicleTypeInfo? = VehicleTypeInfo.Companion.fromDetail(vehicleType)
            // An amount is passed only for ESTIMATE prices; for any other price type the sheet
            // gets null.
            val estimate =
                if (price.getType() == Price.PriceType.ESTIMATE) price.getAmount().toString() else null
            val addOnsFragment = InsuranceAddonBottomSheetFragment.newInstance(
                estimate, vehicleTypeInfo, list,
                selectedAddOns = stationsViewModel.selectedAddOns()
            )
            FragmentTransactions.add(
                childFragmentManager, addOnsFragment,
                InsuranceAddonBottomSheetFragment::class.java.simpleName, true
            )
        }
    }

    // Offers Google Maps navigation in a bottom sheet
    private fun showMapNavigationOptions(mapIntent: Intent) {
        val buttons = ArrayList<DebouncingButton>()
        val customBottomSheetDialogFragment = CustomBottomSheetDialogFragment.newInstance(
            R.drawable.bottom_sheet_cancel_button_background,
            R.color.maps_navigation_bottom_sheet_cancel_text_color,
            null, null, null, null, null, null
        )
        // When the fragment is detached there is no activity, and no sheet is shown.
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

    private fun onGoogleMapsClicked(
        scheduledRentalFragment: ScheduledRentalFragment,
        mapIntent: Intent,
        customBottomSheetDialogFragment: CustomBottomSheetDialogFragment,
        view: View
    ) {
        // The navigation app is started before the sheet is dismissed, while the sheet's fragment
        // is still attached.
        scheduledRentalFragment.startActivity(mapIntent)
        customBottomSheetDialogFragment.dismiss()
    }

    private fun onDismissClicked(scheduledRentalFragment: ScheduledRentalFragment, view: View) {
        scheduledRentalFragment.onDismissSelection()
    }

    private fun onSearchClicked(scheduledRentalFragment: ScheduledRentalFragment, view: View) {
        // The legacy flow shows a loading state and requests availability; the other flow searches
        // vehicles directly.
        if (AppConfig.showLegacySRFlow2) {
            scheduledRentalFragment.showLoadingAndRequestAvailability()
        } else {
            scheduledRentalFragment.searchAvailableVehicles(false)
        }
    }

    private fun onPickerValueChanged(scheduledFragment: ScheduledRentalFragment, picker: NumberPicker?, oldValue: Int, newValue: Int) {
        if (AppConfig.showLegacySRFlow2) {
            // A null time from startTimeAt leaves pendingStartTime unchanged. End times are
            // fetched only once a station has been chosen.
            val dateTime = scheduledFragment.stationsViewModel.startTimeAt(newValue)
            if (dateTime != null) {
                scheduledFragment.pendingStartTime = dateTime
                scheduledFragment.selectedStation?.let {
                    scheduledFragment.stationsViewModel.fetchEndTimes(it, dateTime)
                }
            }
        } else {
            val availableStartTimes = scheduledFragment.stationsViewModel.startTimeLabels()
            // The bounds check keeps a stale or out-of-range picker index from throwing.
            if (availableStartTimes.isNotEmpty() && newValue < availableStartTimes.size) {
                val selectedStartTime = availableStartTimes[newValue]
                scheduledFragment.updateStartTimePickers(availableStartTimes)
            }
        }
    }

    private fun createCameraCallback(): GoogleMap.CancelableCallback {
        // Both callbacks refresh, so vehicles reload even when the camera move is interrupted.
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
        // The cast throws if the fragment is detached or hosted by an activity that is not a
        // BaseActivity.
        VerificationPendingHelper.show(scheduledRentalFragment.activity as BaseActivity)
    }

    private fun showPickerDates(list: List<DateTime>?) {
        if (!list.isNullOrEmpty()) {
            dateTimeSelectorLayoutBinding.pickerStartDate.visibility = View.VISIBLE
            populateDatePicker(list, dateTimeSelectorLayoutBinding.pickerStartDate, getString(R.string.station_date_month_day), true)
            // Fires the listener by hand for index 0, so the first date's start time (legacy flow)
            // or start-time pickers load without the user moving the picker. The picker argument
            // is null here, which onPickerValueChanged accepts.
            pickerValueListener.onValueChange(null, 0, 0)
        }
    }

    private fun showLoadingAndReserveRental(
        station: Station?,
        start: DateTime?,
        end: DateTime?,
        vehicleTypeDetail: VehicleTypeDetail?
    ) {
        if (AppConfig.showLegacySRFlow2) {
            if (station != null && start != null && end != null) {
                val dialog: Dialog? = getProgressDialog()
                dialog?.show()
                if (vehicleTypeDetail != null) {
                    stationsViewModel.createRentalWithVehicleType(station, start, end, vehicleTypeDetail)
                }
            }
        } else {
            // Prefers the station passed in and falls back only when it or its id is null.
            var rentalStation = station
            // Fall back to the station picked in the vehicle type list
            if (rentalStation?.id == null) {
                // Needs showVehicleTypes to have built the adapter first; otherwise reading this
                // lateinit property throws.
                rentalStation = stationVehicleTypeAdapter.getSelectedStation()
            }
            // Nothing is created, and no progress dialog shown, until station, start and end are
            // all known.
            if (rentalStation != null && start != null && end != null) {
                val dialog: Dialog? = getProgressDialog()
                dialog?.show()
                stationsViewModel.createRental(rentalStation, start, end, vehicleTypeDetail)
            }
        }
    }
}
