package com.lordedex.massiv.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.transition.TransitionManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.availability.RentalStateManager
import callback.RentalCreationCallback
import callback.StationHost
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputEditText
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Price
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.massiv.adapter.MapInfoWindowAdapter
import com.lordedex.massiv.adapter.VehicleStationAdapter
import com.lordedex.massiv.model.Station
import com.lordedex.massiv.model.VehicleType
import com.lordedex.massiv.model.VehicleTypeInfo
import com.toyotaconnected.share.R
import app.config.AppConfig
import app.config.FragmentTransactions
import app.config.PermissionHelper
import app.torretix.Resource
import app.torretix.StationsViewModel
import databinding.DateTimeSelectorLayoutBinding
import databinding.ItemSwitchDriveScheduleBinding
import databinding.LayoutOdSrSwitchBinding
import databinding.LayoutReservedBinding
import databinding.LayoutStationVehiclesSelectionBinding
import app.binding.StationBasedRentalsBinding
import map.MapStyleHelper
import org.joda.time.DateTime
import places.PlaceDetail
import route.RouteSegment
import java.util.ArrayList

class ScheduledRentalFragment : BaseFragment(),
    StationSelectionHost.StationSelectionListener,
    InsuranceAddonBottomSheetFragment.OnScheduledListener,
    NicknameFragment.OnNicknameListener,
    LocationSearchBottomSheet.OnPlaceSelectedListener,
    RentalReceiptSheet.RentalReceiptListener,
    StationHost,
    RentalCreationCallback {

    private lateinit var stationVehicleTypeAdapter: VehicleStationAdapter
    private lateinit var et_city: TextInputEditText
    private lateinit var binding: StationBasedRentalsBinding
    private lateinit var dateTimeSelectorLayoutBinding: DateTimeSelectorLayoutBinding
    private lateinit var itemSwitchDriveScheduleBinding: ItemSwitchDriveScheduleBinding
    private lateinit var layoutOdSrSwitchBinding: LayoutOdSrSwitchBinding
    private lateinit var layoutStationVehiclesSelectionBinding: LayoutStationVehiclesSelectionBinding
    private lateinit var layoutReservedBinding: LayoutReservedBinding
    private lateinit var stationsViewModel: StationsViewModel
    private var selectedMarket: Market? = null
    private var routePolyline: Polyline? = null
    private var startTime: DateTime? = null
    private var endTime: DateTime? = null
    private var pendingMarket: Market? = null
    private var placeDetail: PlaceDetail? = null
    private var selectedVehicleType: VehicleType? = null
    private var selectedVehicleTypeDetail: AvailableVehicleTypeDetail? = null
    private var chosenStation: Station? = null
    private var selectedStation: Station? = null
    private var creditCards: ArrayList<CreditCard>? = null

    private lateinit var infoWindowAdapter: MapInfoWindowAdapter
    private var googleMap: GoogleMap? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    companion object {

        private fun onEndTimeClick(fragment: ScheduledRentalFragment, view: View) {
            fragment.showEndTimeSelection()
            // Stations are refreshed right after the end-time picker opens, not when a time is
            // picked.
            fragment.refreshStationsWithTime()
        }

        private fun onMyLocationClick(fragment: ScheduledRentalFragment, view: View) {
            // Stations are fetched only after the camera has moved to the current location.
            fragment.animateCameraToCurrentLocation {
                fragment.stationsViewModel.fetchStations()
            }
        }

        private fun onInfoWindowClick(fragment: ScheduledRentalFragment, marker: Marker) {
            fragment.showStationDirections()
        }

        private fun onMapReady(fragment: ScheduledRentalFragment, googleMap: GoogleMap) {
            fragment.googleMap = googleMap
            MapStyleHelper(googleMap).applyStyle()
            fragment.infoWindowAdapter = MapInfoWindowAdapter(fragment.requireContext())
            fragment.googleMap?.apply {
                // All gestures are enabled first and rotation is turned off after; in the reverse
                // order, enabling all gestures would turn rotation back on.
                uiSettings?.isAllGesturesEnabled = true
                uiSettings?.isRotateGesturesEnabled = false
                uiSettings?.isZoomControlsEnabled = false
                uiSettings?.isIndoorLevelPickerEnabled = false
                uiSettings?.isMapToolbarEnabled = false
                uiSettings?.isMyLocationButtonEnabled = false
                isIndoorEnabled = false
                // Runs after the assignment above, so the adapter created there is the one kept.
                if (!fragment::infoWindowAdapter.isInitialized) {
                    fragment.infoWindowAdapter = MapInfoWindowAdapter(fragment.requireContext())
                }
                setInfoWindowAdapter(fragment.infoWindowAdapter)
                setOnInfoWindowClickListener(fragment.infoWindowClickListener)
                setOnMarkerClickListener(fragment.markerClickListener)
                setOnMapClickListener { onMapClick(fragment, it) }
            }
            if (PermissionHelper.hasLocationPermission(fragment.context)) {
                fragment.googleMap?.isMyLocationEnabled = true
                // The location is read now, not when the delayed move runs 500 ms later.
                val latLng = fragment.stationsViewModel.lastLocation
                // Give the map a moment before moving to the user's location
                Handler().postDelayed({ moveToLocation(fragment, latLng) }, 500L)
                fragment.useCurrentLocation()
            }
            // The market is restored before the bottom sheet is set up.
            fragment.restoreMarket()
            fragment.setupBottomSheet()
        }

        private fun onMapClick(fragment: ScheduledRentalFragment, latLng: LatLng) {
            // A tap on empty map clears the chosen station; selectedStation is not changed.
            fragment.chosenStation = null
        }

        private fun moveToLocation(
            fragment: ScheduledRentalFragment,
            latLng: LatLng
        ) {
            fragment.moveCameraTo(latLng)
        }

        /**
         * The market type is passed as a Serializable under "market_type".
         */
        fun newInstance(marketType: MarketType) = ScheduledRentalFragment().apply {
            arguments = Bundle().apply {
                putSerializable("market_type", marketType)
            }
        }

    }

    private fun showAddOnsDialog(resource: Resource<out List<AddOn>?>, service: Service?) {
        val addOns = resource.data ?: return

        // Dialog content is reset even when one of the checks below returns early, so an early
        // return leaves the dialog empty.
        resetDialogContent()

        // Get previously selected station from adapter
        val selectedStation = stationVehicleTypeAdapter.selectedStation ?: return

        // Without vehicle type details no VehicleTypeInfo can be built, so no add-on sheet is
        // shown.
        if (selectedStation.vehicleTypeDetailUIModel == null) return

        // Remove a previously opened add-on sheet before showing a new one
        val fragment =
            childFragmentManager.findFragmentByTag(InsuranceAddonBottomSheetFragment::class.java.simpleName)
        // Uses the same tag as the add below, so only one add-on sheet is attached at a time.
        fragment?.let {
            FragmentTransactions.remove(childFragmentManager, it)
        }

        val vehicleTypeInfo =
            VehicleTypeInfo.fromUIModel(selectedStation.vehicleTypeDetailUIModel)
        // A starting insurance name is passed only for ESTIMATE prices; other price types start
        // with none.
        val initialInsuranceName =
            if (selectedStation.estimateType == Price.PriceType.ESTIMATE) selectedStation.estimateDisplay else null
        // Display insurance plans
        val sheet = InsuranceAddonBottomSheetFragment.newInstance(
            initialInsuranceName,
            vehicleTypeInfo,
            addOns,
            isBusinessProfileSelected = stationsViewModel.isBusinessProfileSelected,
            currencyPrefix = service?.currencyPrefix,
            currencySuffix = service?.currencySuffix
        )

        FragmentTransactions.add(
            childFragmentManager,
            sheet,
            InsuranceAddonBottomSheetFragment::class.java.simpleName,
            true
        )

    }

    private fun drawRoute(segments: List<RouteSegment>?) {
        // Skips drawing once detached, before requireContext() and resources are used.
        if (isDetached) return
        // The previous route is always removed first, so at most one route line is on the map.
        routePolyline?.remove()
        val polyline = PolylineOptions().apply {
            color(ContextCompat.getColor(requireContext(), R.color.polyline_color))
            width(resources.getDimension(R.dimen.polyline_width))
            // Only the first segment is drawn. A null or empty list, or a first segment without
            // points, gives an empty line, which clears the route.
            if (!segments.isNullOrEmpty() && segments[0].points != null) {
                addAll(segments[0].points)
            }
        }
        // Stays null when the map is not ready yet.
        routePolyline = googleMap?.addPolyline(polyline)
    }

    private fun openExternalMap(geo: String, maps: String) {
        // The geo URI is tried first in the configured map package. If no activity resolves it,
        // the generic maps URI is shown without a package. Returns without action when there is no
        // context or package manager.
        val geoIntent = Intent(Intent.ACTION_VIEW, Uri.parse(geo))
        val context = this.context ?: return
        geoIntent.setPackage(context.getString(R.string.external_map_package_name))
        val packageManager = context.packageManager ?: return
        if (geoIntent.resolveActivity(packageManager) == null) {
            geoIntent.setPackage(null)
            val mapsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(maps))
            showMapAppChooser(mapsIntent)
        } else {
            showMapAppChooser(geoIntent)
        }
    }

    /**
     * The visibility rules by case:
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
        if (stationsViewModel.isBusinessProfile) {
            // Handle business profile
            FragmentTransactions.removeByTag(
                childFragmentManager,
                BusinessEntityDetailFragment::class.java.simpleName
            )

            val businessEntity = stationsViewModel.businessEntity ?: return
            val name = businessEntity.name ?: return
            val businessEntityFragment = BusinessEntityDetailFragment.newInstance(name)
            FragmentTransactions.add(
                childFragmentManager,
                businessEntityFragment,
                BusinessEntityDetailFragment::class.java.simpleName,
                false
            )
        } else {
            // Handle consumer profile
            showRideDialog()
            val vehicleTypeSelectionFragment =
                StationSelectionHost.newInstance(creditCards)
            // This fragment receives the station selection callbacks.
            vehicleTypeSelectionFragment.setListener(this)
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
        // With no saved market, markets are fetched. Otherwise the saved one is stored again and
        // used for both the selected and the pending market, and its name fills the city field.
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

    private fun showCitySelection() {
        // Start a delayed transition and make necessary UI changes
        val bs = stationBottomSheet
        // Started before the visibility changes so the bottom sheet animates them.
        TransitionManager.beginDelayedTransition(bs)
        dateTimeSelectorLayoutBinding.containerPickerCity.isVisible = true
        dateTimeSelectorLayoutBinding.containerStation.isVisible = false
        dateTimeSelectorLayoutBinding.containerTimes.isVisible = false
        dateTimeSelectorLayoutBinding.containerPickerStations.isVisible = false
        dateTimeSelectorLayoutBinding.containerDatetimePickers.isVisible = false
        dateTimeSelectorLayoutBinding.selectTimeText.isVisible = true
        layoutStationVehiclesSelectionBinding.root.isVisible = false
        layoutReservedBinding.root.isVisible = false
        binding.paymentSwitchLayout.isVisible = false
        binding.selectScheduledRentalButton.isVisible = true
        binding.reserveVehicleButton.isVisible = false
        binding.reservedHomeButton.isVisible = false
        dateTimeSelectorLayoutBinding.selectTimeText.text = getString(R.string.select_city)
        setConfirmButtonState(SelectionField.CITY)
        updateMapLayout()
        // Leaving city selection drops the stations listed for the earlier city.
        resetStations()
    }


    //==========================================================================
    // UI MANAGEMENT - Functions related to UI state and layout
    //==========================================================================

    private fun resetMapLayout() {
        // Reset the action buttons
        updateActionButtons()
        val bs = stationBottomSheet
        // The transition starts after the action buttons update, so only the view state changes
        // below are animated.
        TransitionManager.beginDelayedTransition(bs)
        applyViewState()
    }

    /**
     * Checks whether the active rental is booked or reserved.
     */
    private fun hasActiveRental(): Boolean {
        val activeRental = stationsViewModel.activeRental
        // Has a side effect: a booked or reserved rental starts a new reservation in
        // RentalStateManager before true is returned.
        return if (
            activeRental != null && (activeRental.isBooked || activeRental.isReserved)
        ) {
            RentalStateManager.getInstance().startNewReservation()
            true
        } else {
            false
        }
    }

    private fun isSearchReady(): Boolean {
        // A station or a searched place is enough, but both times are required.
        val hasLocationAndTime =
            (selectedStation != null || placeDetail != null) && startTime != null && endTime != null
        // The legacy SR flow does not need a vehicle type.
        return hasLocationAndTime && (AppConfig.showLegacySRFlow || selectedVehicleType != null)
    }

    private fun toggleVehicleList(state: Int) {
        // Any non-zero state counts as expanded: the shadow is shown and the divider hidden. Zero
        // does the reverse.
        if (state != 0) {
            binding.topShadow.isVisible = true
            binding.topDivider.isVisible = false
        } else {
            binding.topShadow.isVisible = false
            binding.topDivider.isVisible = true
        }
    }

    private fun moveCameraToMarket(market: Market) {
        val yourLocation = market.getPosition()
        val camera = CameraPosition.Builder()
            .target(yourLocation)
            .zoom(11.5f)
            .build()
        googleMap?.animateCamera(CameraUpdateFactory.newCameraPosition(camera))
    }

    enum class SelectionField {
        START_TIME, END_TIME, STATION, CITY,
    }

}
