package com.lordedex.massiv.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.utils.runOnUiThread
import com.lordedex.api.utils.isCustomerInsideMarket
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.adapter.VehicleStationAdapter
import com.lordedex.massiv.adapter.AvailableVehicleTypeAdapter
import com.lordedex.massiv.fragment.CarsharingFragment.RentalState
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.view.AvailableVehicleTypeView
import com.lordedex.massiv.view.AvailableVehicleView
import com.toyotaconnected.share.R
import app.config.AppConfig
import app.config.DateFormatter
import app.config.MainActivityHelper
import app.config.PermissionHelper
import app.config.Toaster
import java.util.ArrayList
import java.util.Date
import app.binding.DateTimePickerLayoutBinding
import app.binding.PricingInfoBinding
import app.binding.DriveScheduleBinding
import app.binding.ScheduleOptionsBinding
import app.binding.AvailableVehicleRecyclerBinding
import app.binding.StationBasedRentalsBinding
import org.joda.time.DateTime
import sd.MarketSelectionListener
import sd.RentalCreationCallback
import sd.StationHost
import app.torretix.StationsViewModel
import app.market.MarketVisibilityResolver
import app.market.MarketSelector
import app.market.LoadMarketDataUseCase
import xd.PlaceDetail
import qd.DateUtils
import vd.BookingState
import ie.BottomSheetViewAnimator

class ScheduledRentalFragment : BaseFragment(), StationSelectionHost.ViewListener, AddOnsBottomSheet.MapListener,VehicleReservationDialogFragment.ClickListener, LocationSearchBottomSheet.SheetListener, RentalReceiptSheet.DataListener, StationHost , RentalCreationCallback {

    private var availableVehicleTypeView: AvailableVehicleTypeView? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    lateinit var bottomSheetFrame: FrameLayout
    private var availableVehicleView: AvailableVehicleView? = null
    private val markets: MutableList<Market> = mutableListOf()
    private lateinit var stationsViewModel: StationsViewModel
    private lateinit var binding: StationBasedRentalsBinding
    private lateinit var layoutOdSrSwitchBinding: ScheduleOptionsBinding
    private lateinit var layoutStationVehiclesSelectionBinding: AvailableVehicleRecyclerBinding
    private lateinit var bottomBinding: PricingInfoBinding
    private lateinit var itemSwitchDriveScheduleBinding: DriveScheduleBinding

    private var placeDetail: PlaceDetail? = null


    private lateinit var vehicleAdapter: AvailableVehicleTypeAdapter
    private lateinit var stationVehicleTypeAdapter: VehicleStationAdapter

    private var selectedMarket: Market? = null
    private var selectedStation: Station? = null
    private var stationMarker: Marker? = null
    private var listener: RentalState = RentalState.NO_RENTAL
    private var googleMap: GoogleMap? = null
    private var disposables: MarketSelectionListener? = null
    private var isDateSelectable: Boolean = false
    private var bookingState: BookingState? = null

    private var pendingMarket: Market? = null

    private var pendingDateTime: DateTime? = null
    private lateinit var stationsBottomSheetViewAnimator: BottomSheetViewAnimator
    private var selectedDate: Date? = null
    private var endDateTime: DateTime? = null
    private lateinit var selectedEndDateKey: String
    private lateinit var et_city: TextInputEditText
    private lateinit var dateTimeSelectorLayoutBinding: DateTimePickerLayoutBinding
    private var creditCards: ArrayList<CreditCard> = ArrayList()
    private val startPickerListener: NumberPicker.OnValueChangeListener
    private val endPickerListener: NumberPicker.OnValueChangeListener

    /**
     * Routes every StationsViewModel update to its view change. Only ReloadStations and
     * StationsReady post to the UI thread themselves; the other branches run on whichever thread
     * delivers the event.
     */
    private fun handleStationsEvent(event: StationsViewModel.StationsUpdate){
        when(event){
            is StationsViewModel.StationsUpdate.ReloadStations -> {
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
                        onMarketResult(MarketSelector.MarketResult.MarketChanged(result.market))
                    }
                    is LoadMarketDataUseCase.MarketLoadResult.Unchanged -> {
                        onMarketResult(MarketSelector.MarketResult.NoChange)
                        // The first station is selected only after the unchanged result has been
                        // handled, and only in the legacy flow.
                        if (AppConfig.showLegacySRFlow2) selectFirstStation()
                    }
                    is LoadMarketDataUseCase.MarketLoadResult.Failed -> {
                        (activity as MainActivity).let {
                            // Sends the user to market selection limited to the permitted market
                            // types. The cast throws if the host activity is not a MainActivity.
                            MainActivityHelper.get(it).openMarketSelection(result.permittedMarketTypes)
                        }
                    }
                }
                // The loading state is cleared after each of the three load outcomes.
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
                // The station is cleared only when the market did not change and the customer is
                // inside it. The legacy flow then picks the first station again.
                if (event.result == MarketSelector.MarketResult.NoChange && event.market.isCustomerInsideMarket()) {
                    selectedStation = null
                    if (AppConfig.showLegacySRFlow2) selectFirstStation()
                }
                // The selection view is refreshed for the event's market type before
                // onMarketResult handles the result.
                refreshMarketSelection(event.market.marketType, stationsViewModel.isMultiDay())
                onMarketResult(event.result)
                hideLoading()
            }
            is StationsViewModel.StationsUpdate.MarketDisplayChanged -> {
                when (event.displayState) {
                    MarketVisibilityResolver.MarketDisplay.DISPLAY_CURRENT_MARKET -> {
                        // Showing the current market disables market selection, hides the stations
                        // sheet, removes the station marker and clears stations. After that the
                        // view switches to the current location.
                        event.market?.let { disposables?.showMarket(it) }
                        bookingState?.enableMarketSelection(false)
                        stationsBottomSheetViewAnimator.hide()
                        stationMarker?.remove()
                        resetStations()
                        useCurrentLocation()
                    }
                    MarketVisibilityResolver.MarketDisplay.HIDE_CURRENT_MARKET -> {
                        event.market?.let { disposables?.hideMarket(it) }
                        // Market selection and the station are restored only when bookingState
                        // exists and reports it cannot search markets. A null bookingState skips
                        // this block.
                        if (bookingState?.canSearchMarkets() == false) {
                            bookingState?.enableMarketSelection(true)
                            selectedStation?.let { bookingState?.setStation(it) }
                        }
                        stationsBottomSheetViewAnimator.show()
                    }
                    MarketVisibilityResolver.MarketDisplay.HIDE_ALL_MARKETS -> disposables?.hideAllMarkets()
                    else -> { }
                }
            }
            is StationsViewModel.StationsUpdate.RentalUpdated -> { updateRentalState(event.rental) }
            is StationsViewModel.StationsUpdate.MapLayoutChanged -> { updateMapLayout() }
            is StationsViewModel.StationsUpdate.CallbackRequested -> {
                // The callback runs with its data on the thread that delivered the event.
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
                if (!AppConfig.showLegacySRFlow2) {
                    var dateKeys = stationsViewModel.startDateKeys()
                    setupPicker(
                        dateTimeSelectorLayoutBinding.pickerStartDate,
                        dateKeys
                    )
                    updateStartTimePickers(dateKeys)

                    // A pending start is pushed to the view model before selectedDate changes, so
                    // updateDateDisplay shows the new date with that start applied.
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
                if (!AppConfig.showLegacySRFlow2) {
                    val pickerInfo = event.pickerInfo
                    val dateKeys =
                        stationsViewModel.endDateKeys()
                    setupPicker(
                        dateTimeSelectorLayoutBinding.pickerEndDate,
                        dateKeys
                    )
                    // The end-date picker's current value is used as an index into dateKeys, so
                    // setupPicker must leave the picker's range matching dateKeys. The result is
                    // the list of end times for the end date now shown.
                    val times = pickerInfo[dateKeys[dateTimeSelectorLayoutBinding.pickerEndDate.value]]

                    times?.let {
                        val timeFormat = DateFormatter.getTimeFormatAsPerDeviceSettings(context)
                        val timeValues = DateUtils.formatTimes(it, timeFormat)
                        // Falls back to the first slot when no end time has been chosen yet.
                        val index = endDateTime?.let { time -> it.indexOf(time) } ?: 0
                        setupPicker(dateTimeSelectorLayoutBinding.pickerEndTime, timeValues, index)

                        // The end time is replaced by the slot under the end-time picker when none
                        // is set or it is not after pendingDateTime. This keeps the end strictly
                        // after the start.
                        if (endDateTime == null || endDateTime!!.compareTo(pendingDateTime) <= 0) {
                            endDateTime = it[dateTimeSelectorLayoutBinding.pickerEndTime.value]
                        }
                    }

                    val endDateKey =
                        dateKeys[dateTimeSelectorLayoutBinding.pickerEndDate.value]
                    selectedEndDateKey = endDateKey

                    // Second pass over the same date: the picker points at the kept end time, or
                    // falls back to slot 0 and resets endDateTime to the first slot.
                    pickerInfo[endDateKey]?.let { pickerData ->
                        if (endDateTime != null && endDateTime!!.compareTo(pendingDateTime) > 0) {
                            dateTimeSelectorLayoutBinding.pickerEndTime.value =
                                pickerData.indexOf(endDateTime)
                        } else {
                            dateTimeSelectorLayoutBinding.pickerEndTime.value = 0
                            endDateTime = pickerData.first()
                        }
                    }

                    // Runs only after the end-time picker and endDateTime agree, so applyEndTime
                    // sees the final choice.
                    applyEndTime()
                }
            }
            is StationsViewModel.StationsUpdate.StationsReady -> {
                runOnUiThread { showVehicleTypes(event.stations) }
            }
            is StationsViewModel.StationsUpdate.BookingShown -> {
                // The book button is enabled before the adapter gets the new items and selection.
                setBookButtonEnabled(true)
                stationVehicleTypeAdapter.updateData(event.items, event.selectedItem)
            }
            is StationsViewModel.StationsUpdate.LocationFound -> {
                val selectedStation = this.selectedStation
                // Reacts only while the place is the current-location entry and no station is
                // picked. The local copy keeps both checks on one station value.
                if (placeDetail?.name == getString(R.string.sr_current_location) && selectedStation == null) {
                        if (PermissionHelper.isLocationEnabled(context)) {
                            val location = stationsViewModel.currentLatLng()
                            // The location is read now, but the camera moves 500 ms later on the
                            // main looper.
                            Handler(Looper.getMainLooper()).postDelayed({ moveMapToLocation(location) }, 500)
                            useCurrentLocation()
                        }
                    // Restoring the market and refreshing stations happen even when location
                    // services are off.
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
        }
    }


    companion object {

        /**
         * The market type is stored under the "market_type" argument key. Whatever reads the
         * arguments must use the same key.
         */
        fun newInstance(marketType: MarketType): ScheduledRentalFragment {
            val fragment = ScheduledRentalFragment()
            val args = Bundle()
            args.putSerializable("market_type", marketType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Marks which part of the booking a selection applies to: start time, end time, station or
     * city.
     */
    enum class SelectionType {
        START_TIME,
        END_TIME,
        STATION,
        CITY
    }


    /**
     * The radius is always sent together with the current rental state.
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
        handleBottomSheetAction()
    }

    private fun onFooterClick(view: View?) {
        // A null activity is passed on as null to MainActivityHelper.get.
        val helper = MainActivityHelper.get(activity as MainActivity?)
        helper.openMarketSelection(stationsViewModel.currentMarketName())
    }

    private fun handleCreditCardEvent(event: StationsViewModel.StationsUpdate){
        when(event){
            is StationsViewModel.StationsUpdate.CardsRefreshed -> {
                onCardsRefreshed()
            }
            is StationsViewModel.StationsUpdate.CardsLoaded -> {
                // The cached card list is replaced, not merged. The show callback receives the
                // event's own list.
                creditCards.clear()
                creditCards.addAll(event.cards)
                event.show.invoke(event.cards)
            }
        }
    }
}
