package com.lordedex.massiv.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.NumberPicker
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.Market
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.adapter.AvailableVehicleTypeAdapter
import com.lordedex.massiv.adapter.MapInfoWindowAdapter
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleType
import com.lordedex.massiv.view.DriverLicenseUpdateView
import com.toyotaconnected.share.R
import app.config.AppConfig
import app.config.MainActivityHelper
import app.binding.AvailableVehicleRecyclerBinding
import app.binding.DateTimePickerLayoutBinding
import app.binding.DriveScheduleBinding
import app.binding.PricingInfoBinding
import app.binding.ScheduleOptionsBinding
import app.binding.StationBasedRentalsBinding
import app.binding.VehicleTypeInfoBinding
import databinding.PaymentCardBinding
import app.torretix.StationsViewModel
import animation.BottomSheetAnimator
import java.util.Date
import logging.AppLog
import utils.BottomSheetUtils
import callbacks.MarketSelectionListener
import callbacks.RentalCreationCallback
import callbacks.StationHost
import places.PlaceDetail

class ScheduledRentalFragment : BaseFragment(), StationSelectionHost.StationSelectionListener,
    InsuranceAddonBottomSheetFragment.OnScheduledListener,
    VehicleReservationDialogFragment.OnNicknameListener,
    LocationSearchBottomSheet.OnPlaceSelectedListener,
    RentalReceiptSheet.RentalReceiptListener, StationHost, RentalCreationCallback {

    private var selectedVehicleType: AvailableVehicleTypeDetail? = null
    private var selectedStartDateKey: String? = null
    private var selectedDate: Date? = null
    private var selectedMarket: Market? = null
    private var selectedStation: Station? = null
    private var currentMarket: Market? = null
    private var disposables: MarketSelectionListener? = null

    private var infoWindowAdapter: MapInfoWindowAdapter? = null

    private lateinit var et_city: TextInputEditText

    private lateinit var layoutStationVehiclesSelectionBinding: AvailableVehicleRecyclerBinding
    private lateinit var dateTimeSelectorLayoutBinding: DateTimePickerLayoutBinding
    private lateinit var binding: StationBasedRentalsBinding
    private lateinit var defaultPaymentCardViewBinding: PaymentCardBinding
    private lateinit var itemSwitchDriveScheduleBinding: DriveScheduleBinding
    private lateinit var layoutOdSrSwitchBinding: ScheduleOptionsBinding
    private lateinit var layoutReservedBinding: VehicleTypeInfoBinding
    private lateinit var stationsViewModel: StationsViewModel
    private lateinit var stationsBottomSheetViewAnimator: BottomSheetAnimator
    private lateinit var verificationPendingViewBinding: PricingInfoBinding

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private var vehicleAdapter: AvailableVehicleTypeAdapter? = null
    private var mapFragment: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null
    private var selectedVehicleType2: VehicleType? = null
    private var currentBookingPlace: PlaceDetail? = null
    private var defaultPaymentCardText: TextView? = null

    @SuppressLint("MissingPermission")
    private val mapReadyCallback: OnMapReadyCallback
    private val dateClickListener: View.OnClickListener
    private val driveNowClickListener: View.OnClickListener
    private val endDateClickListener: View.OnClickListener
    private val endTimeClickListener: View.OnClickListener
    private val startDateClickListener: View.OnClickListener
    private val marketClickListener: View.OnClickListener
    private val endTimeClickListener2: View.OnClickListener
    private val pickerValueListener: NumberPicker.OnValueChangeListener
    private val endDateChangeListener: NumberPicker.OnValueChangeListener
    private val endDateListener: NumberPicker.OnValueChangeListener
    private val endDayPickerListener: NumberPicker.OnValueChangeListener
    private val cityClickListener: View.OnClickListener
    private val endMinutePickerListener: NumberPicker.OnValueChangeListener
    private val endHourPickerListener: NumberPicker.OnValueChangeListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated before super.onCreateView, and this fragment returns
        // binding.root as its view. Whatever view super.onCreateView returns is discarded.
        binding = StationBasedRentalsBinding.inflate(inflater, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        // Binds to the same root, so pendingVerificationLayout belongs to this fragment's view
        // hierarchy, not a separate inflation.
        verificationPendingViewBinding = PricingInfoBinding.bind(binding.root)


        dateTimeSelectorLayoutBinding = binding.layoutTimes
        defaultPaymentCardViewBinding = binding.reserveDefaultPaymentCardView
        itemSwitchDriveScheduleBinding = binding.layoutDriveNow
        layoutOdSrSwitchBinding = binding.layoutOdSrSwitch
        layoutStationVehiclesSelectionBinding = binding.layoutVehicles
        layoutReservedBinding = binding.layoutReserved
        stationBottomSheet = binding.stationBottomSheet


        pendingVerificationLayout = verificationPendingViewBinding.viewPendingVerification
        // Starts 500 px below its laid-out position, so the pending-verification view is pushed
        // down until something moves it back.
        pendingVerificationLayout.translationY = 500F
        stationsBottomSheetViewAnimator = BottomSheetAnimator(stationBottomSheet)

        defaultPaymentCardText = defaultPaymentCardViewBinding.defaultPaymentCardText
        et_city = dateTimeSelectorLayoutBinding.etCity

        // The legacy flow hides the location search and shows the city and station fields.
        // onResume hides the location views again on every resume.
        if (AppConfig.showLegacySRFlow2) {
            binding.locationContainer.visibility = View.GONE
            binding.locationEdit.visibility = View.GONE
            dateTimeSelectorLayoutBinding.containerCity.visibility = View.VISIBLE
            dateTimeSelectorLayoutBinding.containerStation.visibility = View.VISIBLE
            layoutReservedBinding.root.visibility = View.VISIBLE
        }

        // Cleared on every view creation, so the next onResume always loads the default stations.
        selectedVehicleType2 = null
        stationsViewModel.fetchStations()

        return binding.root
    }

    override fun onDestroy() {
        // The window belongs to the activity and outlives this fragment, so the soft input mode is
        // set back to ADJUST_RESIZE when the fragment goes away.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The map fragment is tied to this view; a new one is created in onViewCreated.
        mapFragment = null
        disposables?.clear()
    }

    override fun onPause() {
        // Stops the updates started in onResume, and stops any running sheet animation, before the
        // fragment pauses.
        stationsViewModel.stopUpdates()
        stationsBottomSheetViewAnimator.cancel()
        (activity as? MainActivity)?.onStationsPaused()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity).onStationsResumed()
        }
        AppLog.debug { toString() }
        disablePaymentCard()


        setActionBarIcon(R.drawable.logo_small)

        // Called on every resume, paired with stopUpdates in onPause.
        stationsViewModel.start(requireContext())

        observeStations()

        // Observed with the fragment as the lifecycle owner, not the view's lifecycle.
        stationsViewModel.error.observe(this, errorObserver)
        if (AppConfig.showLegacySRFlow2) {
            binding.locationContainer.visibility = View.GONE
            binding.locationEdit.visibility = View.GONE
            restoreMarket()
        }
        // Null only until a vehicle type is chosen, which covers the first resume after
        // onCreateView.
        if (selectedVehicleType2 == null) {
            stationsViewModel.loadDefaultStations()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dateTimeSelectorLayoutBinding.selectTimeText.visibility = View.GONE
        // Each picker's listener is the one set on it here. The listener names do not tell which
        // picker they serve.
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

        binding.selectScheduledRentalButton.setOnClickListener (endDateClickListener)
        binding.reserveVehicleButton.setOnClickListener(endTimeClickListener)
        binding.reservedHomeButton.setOnClickListener { onDismissClicked(it) }

        binding.gpsIcon.setOnClickListener(driveNowClickListener)
        layoutOdSrSwitchBinding.root.setOnClickListener(dateClickListener)
        val h1: DriverLicenseUpdateView = binding.driverLicenseUpdate
        // This is a hard cast, so the host must be a MainActivity or this throws.
        h1.setActivity(activity as MainActivity)

        itemSwitchDriveScheduleBinding.switchLayout.setOnClickListener(dateClickListener)
        itemSwitchDriveScheduleBinding.scheduleText.setText(getString(R.string.reserve_now_switch))

        if (AppConfig.showLegacySRFlow2) {
            dateTimeSelectorLayoutBinding.textInputLayoutStartTime.hint =
                getString(R.string.scheduled_rental_start_datetime)
            dateTimeSelectorLayoutBinding.textInputLayoutEndTime.hint =
                getString(R.string.scheduled_rental_end_datetime)
        }
        // Kept across view recreation because onDestroyView does not clear it.
        if (infoWindowAdapter == null) {
            infoWindowAdapter = MapInfoWindowAdapter(requireContext()
            )
        }

        // Create map fragment for this layout
        mapFragment = SupportMapFragment.newInstance().also { fragment ->
            childFragmentManager.n()
                .s(R.id.layout_carsharing_fragments_container, fragment).i()
            // mapReadyCallback runs only once the map has loaded, after this method has returned.
            fragment.getMapAsync(mapReadyCallback)
        }


        updateActionButtons()

        // This is a non-null cast, so the fragment must be built through newInstance with the
        // "market_type" argument, or this throws.
        val type = arguments?.getSerializable("market_type") as MarketType

        val isDriveNowEnabled = stationsViewModel.isDriveNowEnabled()
        // This is false when no market is known yet, even if the default market prefers scheduled
        // rentals.
        val isScheduledRentalEnabled = currentMarket?.preferredRentalMode == MarketType.SCHEDULED
        updateSwitchVisibility(type, isDriveNowEnabled, isScheduledRentalEnabled)

        if (currentMarket != null) {
            if (shouldShowDialog()) {
                dialog2?.show()
            }
        }
        // Falls back to the view model's default market when none has been chosen.
        currentMarket?.let {
            stationsViewModel.selectMarket(it)
        } ?: run {
            stationsViewModel.selectDefaultMarket()
        }
        pendingVerificationLayout.setOnClickListener { v ->
            onLocationSettingsClicked(
                v
            )
        }
        defaultPaymentCardViewBinding.root.setOnClickListener { v -> onSearchClick(v) }
        binding.headerView.setOnClickListener { v -> toggleStationSheet(v) }
        binding.locationContainer.setOnClickListener { v -> showLocationSearch(v) }
        binding.locationEdit.setOnClickListener { v -> showCitySearch(v) }

        updateMapLayout()
        setupVehicleList()

        binding.showAvailableVehiclesButton.setOnClickListener { v -> onSearchClicked(v) }

        updateReserveButton()
    }

    override fun refreshScreen() {
        if (AppConfig.showLegacySRFlow2) {
            restoreMarket()
        }
        clearEndTime()

        (activity as? MainActivity)?.let { activity ->
            MainActivityHelper.from(activity)
                .whenReady({
                    // The selection is reset only while the fragment is resumed and no rental is
                    // active.
                    if (isResumed && !isRentalActive) {
                        resetSelection()
                        refreshLayout()
                        clearStations()
                        refreshRoute()
                        if (stationsViewModel.getSelectedRentalMode() == MarketType.SCHEDULED) {
                            // For scheduled mode, the sheet is shown after a 500 ms delay.
                            BottomSheetUtils.showDelayed(bottomSheetBehavior, 500)
                            bottomSheetBehavior.t0(false)
                        }
                    }

                    // This refresh runs for every mode other than SCHEDULED, whether or not the
                    // fragment is resumed.
                    if (stationsViewModel.getSelectedRentalMode() != MarketType.SCHEDULED) {
                        MainActivityHelper.from(getActivity() as MainActivity?).refresh()
                    }

                    null
                }, true)
        }
    }

    companion object {
        fun newInstance(marketType: MarketType): ScheduledRentalFragment {
            val fragment = ScheduledRentalFragment()
            // The key must match the one read in onViewCreated.
            val args = Bundle().apply { putSerializable("market_type", marketType) }
            fragment.arguments = args
            return fragment
        }
    }

    enum class SelectionField { START_TIME, END_TIME, STATION, CITY }

}
