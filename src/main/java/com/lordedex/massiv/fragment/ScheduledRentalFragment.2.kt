package com.lordedex.massiv.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.Market
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.adapter.AvailableVehicleAdapter
import com.lordedex.massiv.adapter.AvailableVehicleTypeAdapter
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleType
import com.lordedex.massiv.model.VehicleTypeDetail
import com.toyotaconnected.share.R
import app.config.Analytics2
import app.config.AppConfig
import app.config.DateFormatter
import app.config.MainActivityHelper
import app.config.ViewScrollUtils
import app.binding.AvailableVehicleRecyclerBinding
import app.binding.DateTimePickerLayoutBinding
import app.binding.StationBasedRentalsBinding
import app.binding.VehicleTypeInfoBinding
import org.joda.time.DateTime
import qd.toFormattedTimes
import sd.RentalReceiptListener
import com.lordedex.massiv.fragment.VehicleReservationDialogFragment
import vd.BookingState
import app.torretix.StationsViewModel
import xd.PlaceDetail

class ScheduledRentalFragment : BaseAboutDialogFragment(), StationHost,
	StationSelectionHost.StationSelectionListener, RentalCreationCallback,
	AddOnsBottomSheet.MapListener, LocationSearchBottomSheet.OnPlaceSelectedListener,
	VehicleReservationDialogFragment.ClickListener, RentalReceiptListener {

	private var vehicleAdapter: AvailableVehicleTypeAdapter? = null
	private var marketVehicleAdapter: AvailableVehicleAdapter? = null
	private var stationMarker: Marker? = null

	private lateinit var layoutReservedBinding: VehicleTypeInfoBinding
	private lateinit var stationsViewModel: StationsViewModel
	private lateinit var endDayPickerListener: NumberPicker.OnValueChangeListener
	private lateinit var cityClickListener: View.OnClickListener
	private lateinit var et_city: TextInputEditText

	/*FM:Enable available date selection*/
	private var isDateSelectable: Boolean = false

	private lateinit var layoutStationVehiclesSelectionBinding: AvailableVehicleRecyclerBinding
	private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

	private var placeDetail: PlaceDetail? = null
	private var selectedVehicleType: VehicleType? = null

	/*FM: object to update the selection for scheduled rental*/
	private var bookingState: BookingState? = null

	private var chosenStation: Station? = null
	private val markets: MutableList<Market> = mutableListOf()
	private var currentMarket: Market? = null
	private var selectedMarket: Market? = null
	private var selectedStation: Station? = null
	private var formDirty = false
	private var startTime: DateTime? = null
	private var endTime: DateTime? = null
	private lateinit var selectedStartDateKey: String
	private var pendingDateTime: DateTime? = null
	private var boundsAnimationPending = false
	private var googleMap: GoogleMap? = null
	private lateinit var binding: StationBasedRentalsBinding
	private lateinit var dateTimeSelectorLayoutBinding: DateTimePickerLayoutBinding

	/**
	 * This is the choice the confirm button asks the user to make. The START_TIME and END_TIME
	 * labels depend on isG2App2.
	 */
	enum class SelectionField {
		START_TIME,
		END_TIME,
		STATION,
		CITY
	}

	private fun bindLocationField(name: String, isStation: Boolean): TextInputEditText {
		val locationField =
			if (AppConfig.showLegacySRFlow2) dateTimeSelectorLayoutBinding.etStation else binding.rsbMarketAddress
		val locationLabel =
			if (AppConfig.showLegacySRFlow2) dateTimeSelectorLayoutBinding.tilStation else if (isStation) binding.tvTitleStationVehicleSelection else binding.tilMarketAddress

		locationField?.setText(name)
		if (AppConfig.showLegacySRFlow2) {
			locationLabel?.visibility = View.VISIBLE
			locationField?.hint = resources.getText(R.string.select_text)
			dateTimeSelectorLayoutBinding.cityLayout.visibility = View.GONE
			dateTimeSelectorLayoutBinding.divider.visibility = View.VISIBLE
			dateTimeSelectorLayoutBinding.pickerStartDate.visibility = View.VISIBLE
		}

		// The binding fields are nullable, so the safe calls above do nothing when the field is
		// null. Null is then reported here instead of returned.
		if (locationField == null) {
			throw IllegalStateException("binding known station or city field")
		}
		return locationField
	}

	private fun applyEndTime() {
		isDateSelectable = true
		dateTimeSelectorLayoutBinding.ivReservedStationList.visibility = View.VISIBLE
		boundsAnimationPending = true
		// When this returns false, the view state is applied and the icon stays visible. Otherwise
		// the icon follows the end-date picker's visibility.
		if (!returnWhenStartTimeInvalidate(endTime)) {
			applyViewState()
			return
		}

		// Hide available stations if no valid end time

		if (dateTimeSelectorLayoutBinding.pickerEndDate.visibility != View.VISIBLE) {
			dateTimeSelectorLayoutBinding.ivReservedStationList.visibility = View.GONE
		} else {
			dateTimeSelectorLayoutBinding.ivReservedStationList.visibility = View.VISIBLE
		}
	}

	companion object {
		fun newInstance(marketType: MarketType): ScheduledRentalFragment {
			val fragment = ScheduledRentalFragment()
			val bundle = Bundle()
			// Readers of the arguments must use this same key and read the value as a
			// Serializable.
			bundle.putSerializable("market_type", marketType)
			fragment.arguments = bundle
			return fragment
		}

		private fun scrollVehicleListToStart(fragment: ScheduledRentalFragment) {
			val vehicleList = fragment.layoutStationVehiclesSelectionBinding.vehicleRecycler

			//FM:Center align horizontal vehicle list to proper alignment.
			vehicleList.getChildAt(0)?.let { childView ->
				if (vehicleList.paddingLeft == 0) {
					// Padding is applied only while the left padding is still 0, so repeated calls
					// do not center twice.
					ViewScrollUtils.onSizeReady(childView) { listWidth, paddingLeft ->
						centerVehicleList(fragment, listWidth, paddingLeft)
					}
				}
			}

			fragment.marketVehicleAdapter?.notifyDataSetChanged()

			// Clear the fling listener before attaching the snap helper.
			vehicleList.onFlingListener = null

			// Attach the snap helper to the vehicle list.
			val snapHelper = fragment.createSnapHelper()
			// attachToRecyclerView throws IllegalStateException if an onFlingListener is already
			// set, hence the clearing just above.
			snapHelper.attachToRecyclerView(vehicleList)

		}

		private fun centerVehicleList(fragment: ScheduledRentalFragment, listWidth: Int, paddingLeft: Int) {
			// A width of 0 means the item is not measured yet. With a width of 300, each side gets
			// 150 of padding.
			if (listWidth > 0) {
				//FM:Set padding equally on both sides to center the item.
				fragment.layoutStationVehiclesSelectionBinding.vehicleRecycler.setPadding(listWidth / 2, 0, listWidth / 2, 0)
				// scroll the view to index 0 to focus the correct item view.
				fragment.layoutStationVehiclesSelectionBinding.vehicleRecycler.smoothScrollToPosition(0)
			}
		}
	}

	private fun confirmReservation(
		station: Station,
		start: DateTime,
		end: DateTime,
		type: VehicleTypeDetail
	) {
		// Outside MainActivity nothing is logged or requested.
		val activity = activity as? MainActivity
		if (activity != null) {
			MainActivityHelper.from(activity).performAction({
				Analytics2.logEvent(getString(R.string.scheduled_rental_reserve_clicked), "button")
				requestAvailability(this, station, start, end, type)
			},true)
		}
	}

	private fun populateEndTimePicker(dates: List<DateTime>?) {
		// While applyEndTime has set boundsAnimationPending, the dialog content is kept rather
		// than reset.
		if (!boundsAnimationPending) {
			resetDialogContent()
		}
		// Returning here leaves isDateSelectable as it was, since the reset below is skipped.
		if (dates == null || dates.isEmpty()) {
			return
		}

		with(dateTimeSelectorLayoutBinding.pickerEndTime) {
			visibility = View.VISIBLE
			populateDatePicker(dates, this, getTimeFormatPattern(), false)
		}

		// Fires the end-day listener once with value 0 so dependent state matches the freshly
		// filled picker. The listener must accept a null picker.
		endDayPickerListener.onValueChange(null, 0, 0)
		// updating end date stations after available end time selected
		if (isDateSelectable) {
			applyEndTime()
		}
		// Cleared after the call because applyEndTime sets it back to true. This makes the refresh
		// happen once per selection.
		isDateSelectable= false

	}


	private fun selectMarket(market: Market) {
		selectedMarket = market
		Analytics2.logEventWithAttribute(
			getString(R.string.scheduled_rental_market_selected),
			"button",
			getString(R.string.market_id), market.name
		)

		// Only the non-legacy flow drops a chosen start time when the market changes.
		if (!AppConfig.showLegacySRFlow2) {
			clearStartTime()
		}

		et_city.setText(market.name)
		formDirty = true
	}


	private fun showAvailableVehicleTypes(data: List<AvailableVehicleTypeDetail>?) {
		resetDialogContent()
		// The buttons switch before data is checked. Null data leaves the list views as they were,
		// but the map layout still updates.
		binding.showAvailableVehiclesButton.visibility = View.GONE
		binding.reserveVehicleButton.visibility = View.VISIBLE
		binding.bottomDivider.visibility = View.GONE


		data?.let {

			if (data.isNotEmpty()) {
				binding.emptyStationList.visibility = View.GONE
				binding.stationList.visibility = View.VISIBLE
				binding.srVehicleInfo.visibility = View.VISIBLE

				layoutStationVehiclesSelectionBinding.root.visibility = View.VISIBLE
				marketVehicleAdapter?.addItems(data, false)
				// The delay lets the list lay out children first. Otherwise getChildAt(0) is null
				// and centering is skipped.
				Handler().postDelayed({
					scrollVehicleListToStart(this)
				}, 100)
				val vehicleTypeIds = data.map { it.id }
				val attr = AnalyticsData.entry(
					getString(R.string.vehicle_type_ids),
					rh.r_2.Q0(vehicleTypeIds)
				)
				Analytics2.logEventWithData(
					getString(R.string.scheduled_rental_create_vehicle_types_shown),
					"screen",
					attr
				)
				setBookButtonEnabled(true)
			} else {
				Analytics2.logEvent(
					getString(R.string.scheduled_rental_create_no_vehicle_types_available_shown),
					"screen"
				)
				binding.srVehicleInfo.visibility = View.GONE
				binding.stationList.visibility = View.GONE
				binding.emptyStationList.visibility = View.VISIBLE
				setBookButtonEnabled(false)
			}
		}
		updateMapLayout()
	}


	private fun observeStationRequests() {
		// Both outcomes open the picker, so a failed fetch does not block it.
		stationsViewModel.fetchCreditCards(onError = {
			openPicker(this)
		},
			onSuccess = { openPicker(this) })
	}


	private fun updateStartTimePickers(datesList: Array<String>){
		val timeList = stationsViewModel.startTimesByDate()[datesList[dateTimeSelectorLayoutBinding.pickerStartDate.value]]
		timeList?.let {
			populateTimePicker(this, dateTimeSelectorLayoutBinding.pickerStartTime,
				it.toFormattedTimes(DateFormatter.getTimeFormatAsPerDeviceSettings(context)))
			pendingDateTime = it[dateTimeSelectorLayoutBinding.pickerStartTime.value]
		}
		// The picker value is used as an index, so it must stay within datesList.
		selectedStartDateKey =
			datesList[dateTimeSelectorLayoutBinding.pickerStartDate.value]
		// This uses the same key as the lookup above, so whenever times exist it replaces the
		// value just taken from the time picker.
		stationsViewModel.startTimesByDate()[selectedStartDateKey]?.let {
			pendingDateTime = rh.r_2.c0(it)
		}
	}

	/**
	 * End times load only when both a station and a start time are set.
	 */
	private fun refreshStationsWithTime() {
		selectedStation?.let {station ->
			startTime?.let { startTime1 ->
				stationsViewModel.loadEndTimes(station, startTime1)
			}

		}
	}


	private fun selectStation(newStation: Station) {
		stationMarker?.remove()
		stationMarker = null

		// Captured before selectedStation is replaced further down, so the comparison sees the old
		// value.
		val prevStation = selectedStation
		bookingState?.updateStation(newStation)
		chosenStation = newStation

		// The station is compared by id. The marker, bookingState and chosenStation are still
		// refreshed when the same station is picked again, but analytics, clearing and reloading
		// are skipped.
		if (prevStation?.id == newStation.id) {
			return
		}

		Analytics2.logEventWithAttribute(
			getString(R.string.scheduled_rental_create_station_selected),
			"button",
			getString(R.string.station_code), newStation.codeName
		)

		// Only the non-legacy flow drops a chosen start time when the station changes.
		if (!AppConfig.showLegacySRFlow2) {
			clearStartTime()
		}

		selectedStation = newStation
		bindLocationField(newStation.name, true)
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

		if (AppConfig.showLegacySRFlow2) {
			binding.selectScheduledRentalButton.isEnabled = false
			dateTimeSelectorLayoutBinding.etStation.setText(newStation.name)
		}

		showStationRoute(newStation)
		handleStationSelection(newStation)
		formDirty = true
	}


	private fun formatDateTime(date: DateTime): String {
		// Same-day times read as today plus the time. Any other day uses the medium date with a
		// short time.
		return if (date.isSameDay()) {
			val formattedTime = DateFormatter.formatWithPattern(date, getTimeFormatPattern())
			String.format(getString(R.string.station_date_time_format), getString(R.string.text_today), formattedTime)
		} else {
			DateFormatter.formatMediumDateShortTime(context, date)
		}
	}

	/*FM: Update the confirm button based on the required user selection. */
	private fun setConfirmButtonState(selection: SelectionField) {

		when (selection) {
			SelectionField.START_TIME -> {
				if (AppConfig.isG2App2) {
					binding.selectScheduledRentalButton.text = resources.getText(R.string.set_scheduled_rental_confirm_start_time)
				}
				else {
					binding.selectScheduledRentalButton.text = resources.getText(R.string.set_scheduled_rental_start_datetime)
				}
				binding.selectScheduledRentalButton.tag = resources.getText(R.string.scheduled_rental_create_set_scheduled_rental_starttime_clicked)
				binding.selectScheduledRentalButton.isEnabled = true
			}
			SelectionField.END_TIME -> {
				if (AppConfig.isG2App2) {
					binding.selectScheduledRentalButton.text = resources.getText(R.string.set_scheduled_rental_confirm_end_time)
				}
				else {
					binding.selectScheduledRentalButton.text = resources.getText(R.string.set_scheduled_rental_end_datetime)
				}
				binding.selectScheduledRentalButton.tag = resources.getText(R.string.scheduled_rental_create_set_scheduled_rental_endtime_clicked)
				binding.selectScheduledRentalButton.isEnabled = true
			}
			SelectionField.STATION -> {
				binding.selectScheduledRentalButton.text = resources.getText(R.string.schedule_rental_select_station_confirm_button)
				binding.selectScheduledRentalButton.tag = resources.getText(R.string.scheduled_rental_create_set_station_clicked)
				binding.selectScheduledRentalButton.isEnabled = true
			}
			SelectionField.CITY -> {
				binding.selectScheduledRentalButton.text = getString(R.string.set_city)
				binding.selectScheduledRentalButton.tag = resources.getText(R.string.scheduled_rental_create_set_city_clicked)
				binding.selectScheduledRentalButton.isEnabled = true
			}
		}

	}


	private fun showVehicleTypeList(types: List<VehicleType>) {
		resetDialogContent()
		// An empty list is skipped entirely, which also keeps the modulo by types.size from
		// dividing by zero.
		if(types.isNotEmpty()) {
			//remove existing listener
			layoutStationVehiclesSelectionBinding.vehicleRecycler.onFlingListener = null
			vehicleAdapter?.clearItems(false)
			vehicleAdapter?.addItems(types, false)
			// Attach the snap helper to the vehicle list.
			val snapHelper = createSnapHelper()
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
			// The scroll target above is a whole number of cycles plus size - 1, so it always
			// lands on the last type, which is why the last type is preselected. For size 4:
			// 1073741823 - 3 + 4 - 1 = 1073741823, and 1073741823 % 4 = 3.
			selectedVehicleType = types[types.size - 1]
		}
	}

	private fun showLoadingAndRequestAvailability() {
		getDialog()?.show()
		getDialog()?.setCancelable(false)
		marketVehicleAdapter?.clearItems(false)
		// The request is made only when station, start and end are all set. The dialog and adapter
		// clearing above happen regardless.
		selectedStation?.let {
			startTime?.let { startTime1 ->
				endTime?.let { endTime1 ->
					stationsViewModel.loadAvailableVehicleTypes(it, startTime1, endTime1)
				}
			}
		}
	}

}
