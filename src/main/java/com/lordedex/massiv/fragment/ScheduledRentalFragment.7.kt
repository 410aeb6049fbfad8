package com.lordedex.massiv.fragment

import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.NumberPicker
import app.binding.AvailableVehicleRecyclerBinding
import app.binding.DateTimePickerLayoutBinding
import app.binding.StationBasedRentalsBinding
import app.binding.VehicleTypeInfoBinding
import app.torretix.Resource
import app.torretix.StationsViewModel
import app.availability.VerificationPendingHelper
import app.config.GeoUtils
import app.config.MainActivityHelper
import app.config.Analytics2
import app.config.AppConfig
import app.config.FragmentTransactions
import app.config.StringResources
import extensions.BottomSheetUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.adapter.AvailableVehicleTypeAdapter
import com.lordedex.massiv.adapter.VehicleStationAdapter
import com.lordedex.massiv.fragment.CarsharingFragment.RentalState
import com.lordedex.massiv.model.Station
import com.toyotaconnected.share.R
import org.joda.time.DateTime
import callbacks.MarketSelectionListener
import callbacks.RentalCreationCallback
import callbacks.StationHost
import booking.BookingState

class ScheduledRentalFragment: BaseFragment(), StationSelectionHost.StationSelectionListener,
    InsuranceAddonBottomSheetFragment.OnScheduledListener,
    VehicleReservationDialogFragment.OnNicknameListener,
    LocationSearchBottomSheet.OnPlaceSelectedListener,
    RentalReceiptSheet.RentalReceiptListener,
    StationHost,
    RentalCreationCallback {

    private var selectedMarket: Market? = null

    private lateinit var binding: StationBasedRentalsBinding

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var endDateClickListener: View.OnClickListener

    private lateinit var setDoneClickListener: View.OnClickListener
    private lateinit var endMinutePickerListener: NumberPicker.OnValueChangeListener
    private val stations = mutableListOf<Station>()
    private val markets = mutableListOf<Market>()
    private lateinit var stationVehicleTypeAdapter: VehicleStationAdapter

    private var vehicleAdapter: AvailableVehicleTypeAdapter? = null
    private var selectedVehicleType2: AvailableVehicleTypeDetail? = null
    private var selectedStation: Station? = null
    private lateinit var dateTimeSelectorLayoutBinding: DateTimePickerLayoutBinding
    private var userLatLng: LatLng? = null

    private lateinit var pickerValueListener: NumberPicker.OnValueChangeListener
    private var pendingMarket: Market? = null
    private var listener: RentalState? = null
    private var disposables: MarketSelectionListener? = null
    private lateinit var endDateListener: NumberPicker.OnValueChangeListener
    private var endTime: DateTime? = null
    private var startTime: DateTime? = null
    private var bookingState: BookingState? = null
    private var chosenStation: Station? = null
    private var pendingStartTime: DateTime? = null
    private var boundsAnimationPending = false
    private lateinit var layoutStationVehiclesSelectionBinding: AvailableVehicleRecyclerBinding
    private lateinit var layoutReservedBinding: VehicleTypeInfoBinding
    private lateinit var stationsViewModel: StationsViewModel

    /**
     * Works only while the fragment is hosted by MainActivity.
     */
    private fun showMessage(s: String) = (context as MainActivity).showMessage(s)



    enum class SelectionField {
        START_TIME, END_TIME, STATION, CITY
    }

    /**
     * A null rental leaves the state unchanged. The parked check must come before the plain booked
     * check, because both branches require isBooked.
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


    private fun showVehicleDetail() {
        childFragmentManager.findFragmentByTag(InsuranceAddonBottomSheetFragment::class.java.simpleName)
            ?.let { FragmentTransactions.removeFragment( childFragmentManager, it) }

        // In station picker mode the vehicle type comes from the selected type. Otherwise it comes
        // from the adapter's selected station. With neither, no dialog opens.
        val vehicleTypeDetail = if (AppConfig.useStationPicker()) {
            selectedVehicleType2?.let { stationsViewModel.toVehicleTypeDetail(it) }
        } else {
            stationVehicleTypeAdapter.getSelectedStation()?.vehicleTypeDetail
        }

        vehicleTypeDetail?.let {
            val reservationDialog = VehicleReservationDialogFragment.newInstance(null, it)
            reservationDialog.setNicknameListener(this)
            FragmentTransactions.addFragment(childFragmentManager, reservationDialog, VehicleReservationDialogFragment::class.java.simpleName, true)
        }
    }


    private fun updateMapLayout() {
        if (binding.layoutStationDetails.visibility == View.VISIBLE) {
            // The banner is shown while station details are visible. It is hidden only when its
            // translationY is 0, so a banner already moved off is left alone.
            VerificationPendingHelper.showBanner(context, pendingVerificationLayout, stationsViewModel.isVerificationPending())
        } else if (pendingVerificationLayout.translationY == 0.0F) {
            VerificationPendingHelper.hideBanner(pendingVerificationLayout)
        }
    }


    private fun showStationDirections() {
        if (selectedStation != null && userLatLng != null) {
            // A station's directions note takes precedence over map directions. Nothing happens
            // unless both the station and the user location are known.
            if (selectedStation!!.directionsNote != null) {
                selectedStation!!.directionsNote?.let {
                    showMessage(StringResources.formatMessage(it))
                }
            } else {
                val askedLatLng = LatLng(userLatLng!!.latitude, userLatLng!!.longitude)
                val station =
                    LatLng(selectedStation!!.location.latitude, selectedStation!!.location.longitude)
                val meters = GeoUtils.distanceBetween(askedLatLng, station)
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

    private fun showRentalReceipt(k: Resource<ScheduledRental>) {
        // Without receipt data nothing is reset or hidden.
        val rental = k.getData() ?: return

        resetDialogContent()

        // Both the insurance and reservation sheets are removed first, so that only the receipt
        // stays on screen.
        childFragmentManager.findFragmentByTag(InsuranceAddonBottomSheetFragment::class.java.simpleName)?.let {
            FragmentTransactions.removeFragment( childFragmentManager, it)
        }
        childFragmentManager.findFragmentByTag(VehicleReservationDialogFragment::class.java.simpleName)
            ?.let { FragmentTransactions.removeFragment( childFragmentManager, it) }
        // BottomSheetBehavior only enters the hidden state while hideable, so the flag has to be
        // set before hiding.
        bottomSheetBehavior.isHideable = true
        BottomSheetUtils.hide( bottomSheetBehavior)

        val rentalReceiptSheetFactory = RentalReceiptSheet

        rentalReceiptSheetFactory.newInstance(
            rental,
            stationsViewModel.isMemberPricing(),
            stationsViewModel.isHourlyPricing(),
            stationsViewModel.getCurrencyCode(),
            stationsViewModel.getReceiptConfig()
        ).apply {
            // The receipt cannot be dismissed by back press or outside tap. It closes only through
            // its own listener.
            isCancelable = false
            show(childFragmentManager, "SRRentalReceiptFragment")
        }
    }

    private fun clearEndTime() {
        endTime = null
        dateTimeSelectorLayoutBinding.tvEndTime.setText(null)
    }

    private fun showEndTimeSelection() {
        // Started before the visibility changes below so that they animate.
        TransitionManager.beginDelayedTransition(stationBottomSheet)
        resetStations()

        dateTimeSelectorLayoutBinding.layoutEndTime.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.layoutPickers.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.layoutStartTime.visibility = View.GONE
        dateTimeSelectorLayoutBinding.btnDone.visibility = View.VISIBLE
        dateTimeSelectorLayoutBinding.tvTitle.visibility = View.VISIBLE
        layoutStationVehiclesSelectionBinding.root.visibility = View.GONE
        binding.layoutStationVehicles.visibility = View.GONE
        binding.btnSelection.visibility = View.VISIBLE
        binding.btnConfirm.visibility = View.GONE
        binding.layoutStationDetails.visibility = View.GONE
        dateTimeSelectorLayoutBinding.tvTitle.text = resources.getText(R.string.select_station_end_time)
        setConfirmButtonState(SelectionField.END_TIME)

        // In station picker mode the title set above is replaced and the station picker is hidden.
        if (AppConfig.useStationPicker()) {
            dateTimeSelectorLayoutBinding.tvTitle.text = resources.getText(R.string.set_station_end_time)
            dateTimeSelectorLayoutBinding.layoutStationPicker.visibility = View.GONE
            binding.layoutVehicleTypes.visibility = View.GONE
        }
        updateMapLayout()
    }

    private fun resetSelections() {
        if (AppConfig.useStationPicker()) {
            // Clear displayedValues before touching value and minValue. NumberPicker rejects a
            // displayed array shorter than its range, so a stale array would block later range
            // changes.
            dateTimeSelectorLayoutBinding.pickerStations.displayedValues = null
            dateTimeSelectorLayoutBinding.pickerStations.value = 0
            dateTimeSelectorLayoutBinding.pickerStations.minValue = 0
            dateTimeSelectorLayoutBinding.tvStation.setOnClickListener(null)
            dateTimeSelectorLayoutBinding.tvStation.text = ""
        } else {
            // Outside station picker mode the start time is cleared instead of the picker.
            clearStartTime()
        }
        stations.clear()
        bookingState?.reset()
        resetDialogContent()
    }

    companion object {
        /**
         * Always returns true, which tells Google Maps the click is handled, so the default marker
         * behavior (info window, camera centering) never runs. Taps on markers tagged neither
         * Market nor Station are swallowed as well.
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
                    tag.name)

                Analytics2.trackEventWithData(
                    fragment.getString(R.string.market_selection_click),
                    "button", data
                )

                // On-demand markets go to the main view model. Other markets move the camera and
                // become the scheduled-rental market here.
                if (tag.marketType == MarketType.ON_DEMAND) {
                    MainActivityHelper.getMainViewModel(fragment.activity as MainActivity).openMarket(tag)
                } else {
                    fragment.moveCameraToMarket(tag)
                    fragment.stationsViewModel.selectMarket(tag)
                }
            } else if (tag is Station) {
                // The tapped marker's Station is matched by id to the instance in the list, so the
                // indexOf below finds its picker position.
                val requiredStation = fragment.stations.firstOrNull { stationItem ->
                    stationItem.id == tag.id
                }

                requiredStation?.let { station ->

                    if (fragment.chosenStation?.id == tag.id) {
                        fragment.showStationDirections()
                    }
                    fragment.selectStation(station)
                    if (AppConfig.useStationPicker()) {
                        fragment.dateTimeSelectorLayoutBinding.pickerStations.value =
                            fragment.stations.indexOf(station)
                    }
                }
                BottomSheetUtils.expand(fragment.bottomSheetBehavior)
                return true
            }
            return true
        }

        private fun onConfirmClick2(fragment: ScheduledRentalFragment, it: View) {

            // Null when no vehicle type is chosen. checkLoginAndBook receives the station and
            // times even when they are null.
            val vehicleTypeInfo = if (fragment.selectedVehicleType2 != null) {
                fragment.selectedVehicleType2?.let { it1 ->
                    fragment.stationsViewModel.toVehicleTypeDetail(
                        it1
                    )
                }
            } else {
                null
            }

            fragment.checkLoginAndBook(fragment.selectedStation, fragment.startTime, fragment.endTime, vehicleTypeInfo)
        }

        private fun onMarketPickerChanged(
            fragment: ScheduledRentalFragment,
            picker: NumberPicker,
            oldVal: Int,
            newIndex: Int
        ) {
            if (fragment.markets.isNotEmpty())
                // newIndex is used directly as a list index, so the picker range must match the
                // markets list. An empty list leaves pendingMarket unchanged.
                fragment.pendingMarket = fragment.markets[newIndex]
        }

        private fun getHomeShownMessage(fragment: ScheduledRentalFragment) = fragment.getString(R.string.scheduled_rental_create_home_shown)

        fun newInstance(marketType: MarketType): ScheduledRentalFragment {
            val fragment = ScheduledRentalFragment()
            val arguments = Bundle()
            // The market type travels in the fragment arguments under "market_type".
            arguments.putSerializable("market_type", marketType)
            fragment.arguments = arguments
            return fragment
        }


        private fun onSelectionButtonClick(fragment: ScheduledRentalFragment, it: View) {
            fragment.handlePendingClick(it.tag.toString())
            if (AppConfig.useStationPicker()) {
                if (fragment.binding.btnSelection.tag.toString()
                    == fragment.resources.getText(R.string.scheduled_rental_create_set_city_clicked)
                ) {
                    fragment.stationsViewModel.getSavedMarket()
                        ?.let { it1 -> fragment.disposables?.setDefaultMarket(it1) }
                    fragment.selectedMarket?.let { it1 -> fragment.disposables?.setSelectedMarket(it1) }
                    val dialog = fragment.dialog
                    dialog?.show()
                    // Set when the city dialog opens.
                    fragment.boundsAnimationPending = true
                    fragment.selectedMarket?.let { it1 -> fragment.stationsViewModel.setCurrentMarket(it1) }
                    // Stations are loaded only when none is selected. Stations for the saved
                    // market are loaded, or all stations when no market was saved.
                    if(fragment.selectedStation == null){
                        val location = fragment.stationsViewModel.getSavedMarket()
                        if(location == null){
                            fragment.stationsViewModel.loadAllStations()
                        } else {
                            fragment.stationsViewModel.loadStations(location)
                        }
                    }
                }
            }

            // The button tag is the tracked event name, and it also selects the branch above.
            Analytics2.trackEvent(fragment.binding.btnSelection.tag.toString(), "button")

            // With market, station and start time set but no end time, visible pickers mean the
            // map and stations are refreshed instead of advancing.
            if (fragment.selectedMarket != null && fragment.selectedStation != null
                && fragment.startTime != null && fragment.endTime == null
            ) {
                if (fragment.dateTimeSelectorLayoutBinding.layoutPickers.visibility == View.VISIBLE) {
                    fragment.refreshMapAndStations()
                } else {
                    fragment.showNextSelection()
                }
            } else {
                fragment.showNextSelection()
            }

            // Runs after the next selection is shown, so the view state reflects the end-time
            // step.
            if (it.tag.equals(
                    fragment.resources.getText(R.string.scheduled_rental_create_set_scheduled_rental_endtime_clicked))
            ) {
                fragment.applyViewState()
            }
        }

        private fun onDoneButtonClick(fragment: ScheduledRentalFragment, it: View) {
            // A null displayedValues on the time picker means times are not loaded yet. The
            // station is reserved only if a pending start time exists. Confirmation always runs.
            if (AppConfig.useStationPicker() && fragment.dateTimeSelectorLayoutBinding.pickerTimes.displayedValues == null) {
                fragment.selectedStation?.let { station ->
                    fragment.pendingStartTime?.let {
                        fragment.stationsViewModel.reserveStation(station)
                    }
                }
            }
            fragment.confirmStationSelection()
        }



    }

}
