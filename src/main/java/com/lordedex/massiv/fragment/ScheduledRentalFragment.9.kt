package com.lordedex.massiv.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.api.utils.isCustomerInsideMarket
import com.lordedex.massiv.adapter.AvailableVehicleAdapter
import com.lordedex.massiv.adapter.VehicleStationAdapter
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleTypeDetail
import com.lordedex.massiv.view.AvailableVehicleTypeView
import app.config.AppConfig
import app.config.DialogFactory
import app.config.LoginRequiredHelper
import app.config.PaymentCardBinder
import app.config.RentalDialogTexts
import java.util.Date
import jd.VehicleTypeChangedEvent
import ke.MarkerIconFactory
import app.binding.AvailableVehicleRecyclerBinding
import app.binding.DateTimePickerLayoutBinding
import app.binding.StationBasedRentalsBinding
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import qd.collapseDelayed
import qd.expandDelayed
import sd.MarketSelectionListener
import sd.RentalCreationCallback
import sd.StationHost
import app.torretix.StationsViewModel
import app.market.MarketSelection
import app.factory.StationsViewModelFactory
import xd.PlaceDetail

class ScheduledRentalFragment : BaseAboutDialogFragment(),
    StationSelectionHost.ViewListener,
    AddOnsBottomSheet.MapListener, VehicleReservationDialogFragment.ClickListener,
    LocationSearchBottomSheet.SheetListener, RentalReceiptSheet.DataListener,
    StationHost, RentalCreationCallback {
    companion object {
        fun newInstance(marketType: MarketType): ScheduledRentalFragment {
            val fragment = ScheduledRentalFragment()
            fragment.arguments = Bundle().apply {
                // The market type is passed in the arguments bundle under this key.
                putSerializable("market_type", marketType)
            }
            return fragment
        }
    }

    private lateinit var stationsViewModel: StationsViewModel
    private val stations: MutableList<Station> = ArrayList()
    private var currentMarket: Market? = null
    private var selectedDate: Date? = null
    private var disposables: MarketSelectionListener? = null
    private var addOnSelections: Map<AddOn, Boolean>? = null

    /** The vehicle type currently selected for booking. */
    private var selectedVehicleType2: AvailableVehicleTypeDetail? = null

    private lateinit var binding: StationBasedRentalsBinding

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var dateTimeSelectorLayoutBinding: DateTimePickerLayoutBinding
    private var placeDetail: PlaceDetail? = null
    private lateinit var stationVehicleTypeAdapter: VehicleStationAdapter
    private var layoutStationVehiclesSelectionBinding: AvailableVehicleRecyclerBinding? = null
    private var availableVehicleTypeView: AvailableVehicleTypeView? = null
    private var marketVehicleAdapter: AvailableVehicleAdapter? = null
    private var stationMarker: Marker? = null
    lateinit var pendingVerificationLayout: LinearLayout
    private lateinit var et_city: TextInputEditText
    lateinit var stationBottomSheet: FrameLayout
    private var selectedStation: Station? = null
    private var startTime: DateTime? = null
    private var endTime: DateTime? = null
    private var googleMap: GoogleMap? = null
    private var boundsAnimationPending = false
    private var formDirty = false
    private var isDateSelectable = false
    private var selectedMarket: Market? = null
    private var pendingStation: Station? = null
    private var pendingStartTime: DateTime? = null
    private var endDateTime: DateTime? = null
    private var savedStartTime: DateTime? = null
    private var savedEndTime: DateTime? = null
    var pendingMarket: Market? = null

    enum class SelectionField { START_TIME, END_TIME, STATION, CITY }

    @SuppressLint("MissingPermission")
    private val mapReadyCallback: OnMapReadyCallback
    private val primaryClickListener: View.OnClickListener
    private val endDateChangeListener: NumberPicker.OnValueChangeListener
    private val secondaryClickListener: View.OnClickListener
    private val valueChangeListener: NumberPicker.OnValueChangeListener

    private fun onSearchClick(view: View) {
        handleSearchClick()
    }

    private fun onTimeValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        if (AppConfig.isVehicleTypeFlowEnabled()) {
            // A null time leaves the previous end date in place.
            val time = stationsViewModel.getTimeAt(newVal)
            if (time != null) {
                endDateTime = time
            }
        } else {
            // Times are grouped by the date label currently shown in the date picker
            val dateLabels = stationsViewModel.getDateLabels()
            val timesByDate = stationsViewModel.getTimesByDate()
            // The date picker's value indexes the label list, and newVal must be a valid index
            // into that date's times.
            val times = timesByDate[dateLabels[dateTimeSelectorLayoutBinding.pickerStartDate.value]]
            if (times != null) {
                endDateTime = times[newVal]
            }
        }
    }

    private fun resetDialogContent() {
        // The old dialog is dismissed before being replaced so it is not left showing; the new
        // loading dialog is only created here, not shown.
        getDialog2()?.dismiss()
        context?.let {
            setDialog2(DialogFactory.createLoadingDialog(it))
        }
    }

    private fun onBottomSheetToggleClick(view: View) {
        // Any state other than collapsed counts as open and is collapsed, both after 500 ms.
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.expandDelayed(500L)
        } else {
            bottomSheetBehavior.collapseDelayed(500L)
        }
    }

    private fun populateStartTimes(list: List<DateTime>?) {
        // Unless a bounds animation is pending, any open dialog is replaced by a fresh loading
        // dialog, even when the list turns out to be empty.
        if (!boundsAnimationPending) resetDialogContent()
        // A null or empty list leaves the start-time picker as it was.
        if (list.isNullOrEmpty()) return
        dateTimeSelectorLayoutBinding.pickerStartTime.visibility = View.VISIBLE
        populateDatePicker(list, dateTimeSelectorLayoutBinding.pickerStartTime, getTimeFormatPattern(), false)
        // Fires the end-date listener as if index 0 were picked, with no picker, so dependent
        // state follows the first start time; that listener must accept a null picker.
        endDateChangeListener.onValueChange(null, 0, 0)
        // The date display is refreshed only when the form was dirty; afterwards the end time is
        // cleared and the form counts as clean.
        if (formDirty) updateDateDisplay()
        endTime = null
        formDirty = false
        isDateSelectable = true
    }

    private fun refreshDefaultPaymentCard() {
        if (stationsViewModel.isLoggedIn()) {
            // Cards are fetched only when logged in; the first card in use is bound, or null if
            // none is.
            stationsViewModel.fetchCreditCards(false, {}) { _: List<CreditCard> ->
                val card = creditCards.firstOrNull { it.inUse }
                PaymentCardBinder.bind(
                    context,
                    card,
                    defaultPaymentCardViewBinding.cardIcon,
                    default_payment_card_text
                )
            }
        }
    }

    private fun onLocationSearchClick(view: View) {
        LocationSearchBottomSheet.newInstance().show(childFragmentManager, "LocationSearchBottomSheet")
    }

    private fun onStationValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        if (stations.isNotEmpty()) {
            // The picker value is used directly as an index, so the picker must list stations in
            // the same order as this list.
            val station = stations[newVal]
            pendingStation = station
            // Inside the market the route to the station is shown; otherwise the camera only moves
            // there.
            if (isCustomerInsideMarket(stationsViewModel.getMarket())) {
                showStationRoute(station)
            } else {
                animateToStation(station)
            }
        }
    }

    private fun onMarketStateChanged(state: MarketSelection.Result) {
        val market = stationsViewModel.getMarket()
        if (market != null) {
            currentMarket = market
            // The listener is told about every loaded market, not only changes.
            disposables?.onMarketLoaded(market)
        }
        // Only a real change posts the event, refreshes the market and updates the city field.
        if (state is MarketSelection.Result.Changed) {
            EventBus.getDefault().post(VehicleTypeChangedEvent())
            stationsViewModel.getMarket()?.let { stationsViewModel.refreshMarket(it) }
            state.market?.let { disposables?.onMarketChanged(it) }
            // The city text comes from the market last read from the view model, not from the
            // result.
            et_city.setText(currentMarket?.name)
        }
    }

    private fun onCitySearchClick(view: View) {
        LocationSearchBottomSheet.newInstance().show(childFragmentManager, "LocationSearchBottomSheet")
    }

    private fun setPickerValues(picker: NumberPicker, values: Array<String>, selectedIndex: Int) {
        // An empty array leaves the picker untouched, including its visibility.
        if (values.isNotEmpty()) {
            picker.visibility = View.VISIBLE
            // Clear the old labels first so a shorter range does not clash with them
            picker.displayedValues = null
            // The range is set while labels are cleared, so the new labels must be exactly
            // maxValue + 1 long, e.g. 3 labels give 0..2.
            picker.minValue = 0
            picker.maxValue = values.size - 1
            picker.wrapSelectorWheel = false
            picker.displayedValues = values
            // With wrapping off, NumberPicker clamps an out-of-range index into 0..size-1.
            picker.value = selectedIndex
        }
    }

    fun onProfileChanged(isBusiness: Boolean) {
        val dialogTexts = RentalDialogTexts(stationsViewModel.getBusinessEntity())
        stationMarker?.remove()
        val latLng = stationsViewModel.getLastLocation()
        // The tap at the last known location runs 500 ms later, after the steps below.
        Handler().postDelayed({ onMapTapped(latLng) }, 500L)
        resetStations()
        setDialog2(
            DialogFactory.createProfileDialog(
                context,
                dialogTexts.getTitle(context, isBusiness),
                dialogTexts.getIcon(),
                dialogTexts.getMessage(context, isBusiness),
                isBusiness
            )
        )
        getDialog2()?.show()
        useCurrentLocation()
        // Without a market, default stations are loaded instead.
        stationsViewModel.getMarket()?.let {
            stationsViewModel.loadMarketStations(it)
        } ?: stationsViewModel.loadDefaultStations()
        refreshDefaultPaymentCard()
        updateReserveButton()
    }

    override fun onReserveClicked(
        station: Station,
        startTime: DateTime,
        endTime: DateTime,
        vehicleTypeDetail: VehicleTypeDetail
    ) {
        checkEligibilityAndBook(station, startTime, endTime, vehicleTypeDetail)
    }

    override fun setReserveEnabled(enabled: Boolean) {
        binding.reserveVehicleButton.isEnabled = enabled
    }

    fun hideLoading() {
        binding.loadingView.hide()
    }

    override fun onPlaceSelected(placeDetail: PlaceDetail) {
        bindLocationField(placeDetail.name, false)
        this.placeDetail = placeDetail
        selectedStation = null
        applyViewState()
        resetStations()
        selectedStation?.let { stationsViewModel.deselectStation(it) }
        fetchNearbyStations(placeDetail.latLng)
        // The location marker is created once and moved on later selections.
        if (stationMarker == null) {
            stationMarker = googleMap?.addMarker(
                MarkerOptions().position(placeDetail.latLng).title(placeDetail.name)
                    .icon(MarkerIconFactory.getInstance().fromDrawable(com.toyotaconnected.share.R.drawable.ico_map_location_pin))
            )!!
        } else {
            stationMarker?.setPosition(placeDetail.latLng)
        }
        moveCameraTo(placeDetail.latLng)
    }

    override fun onAddOnsConfirmed(addOns: Map<AddOn, Boolean>?) {
        addOnSelections = addOns
        if (AppConfig.isVehicleTypeFlowEnabled()) {
            getDialog2()?.show()
            selectedVehicleType2?.let {
                val detail = stationsViewModel.toVehicleTypeDetail(it)
                stationsViewModel.createReservation(detail, selectedStation, startTime, endTime, addOnSelections)
            }
        } else {
            // In this flow a missing station or time ends the call before the loading dialog is
            // shown.
            val station = stationVehicleTypeAdapter.getSelectedStation() ?: return
            val start = startTime ?: return
            val end = endTime ?: return
            getDialog2()?.show()
            stationsViewModel.createReservation(null, station, start, end, addOnSelections)
        }
    }

    override fun onPaymentMethodsChanged() {
        refreshDefaultPaymentCard()
    }

    override fun onVehicleTypeTimelineClicked(vehicleTypeDetail: VehicleTypeDetail, stationUIModel: Station) {
        VehicleTypeTimeLineFragment.newInstance(
            childFragmentManager,
            vehicleTypeDetail,
            ArrayList(stationUIModel.vehicleTypes),
            stationUIModel,
            startTime,
            endTime,
            selectedDate,
            stationsViewModel.getBlockSize()
        )
    }

    override fun onReasonSubmitted(reason: String) {
        if (AppConfig.isVehicleTypeFlowEnabled()) {
            val station = selectedStation ?: return
            val start = startTime ?: return
            val end = endTime ?: return
            getDialog2()?.show()
            selectedVehicleType2?.let {
                val detail = stationsViewModel.toVehicleTypeDetail(it)
                stationsViewModel.createReservationWithReason(detail, station, start, end, addOnSelections, reason)
            }
        } else {
            // Any missing station or time returns before the loading dialog appears, so no dialog
            // is left open.
            val station = stationVehicleTypeAdapter.getSelectedStation() ?: return
            val start = startTime ?: return
            val end = endTime ?: return
            getDialog2()?.show()
            stationsViewModel.createReservationWithReason(null, station, start, end, addOnSelections, reason)
        }
    }

    override fun onStationClicked(station: Station) {
        // Availability is not loaded until both times are set.
        val start = startTime ?: return
        val end = endTime ?: return
        stationsViewModel.loadStationAvailability(start, end, station)
    }

    fun checkEligibilityAndBook(
        station: Station?,
        startTime: DateTime?,
        endTime: DateTime?,
        vehicleTypeDetail: VehicleTypeDetail?
    ) {
        // Without a customer or an attached activity the booking is dropped silently.
        val customer = stationsViewModel.getCustomer() ?: return
        val activity = activity ?: return
        val rules = stationsViewModel.getEligibilityRules()
        val messages = stationsViewModel.getEligibilityMessages()
        // The selection is applied only from this callback, after the eligibility check passes.
        LoginRequiredHelper(rules, customer, messages).check(activity, false) {
            applySelection(station, startTime, endTime, vehicleTypeDetail)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // The keyboard neither resizes nor pans the window, keeping the map layout fixed.
            it.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            val factory = StationsViewModelFactory(it.application)
            // The view model is scoped to this fragment; with no activity it stays uninitialised
            // and later access throws.
            stationsViewModel = ViewModelProvider(
                this,
                factory
            ).get(StationsViewModel::class.java)
        }
    }

}
