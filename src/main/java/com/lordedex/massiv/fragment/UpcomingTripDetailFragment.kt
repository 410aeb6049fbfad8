/*
 * Shows one upcoming scheduled rental: its start station on a fixed map, dates, vehicle, fare
 * estimate and insurance add-on, with actions to extend the end date, change add-ons or cancel.
 * The TripActivity arrives in the arguments. onViewCreated builds the InsuranceViewModel and
 * observes its viewState, and onResume asks it to load the rental. Each ViewState is routed
 * through handleViewState: a Loaded state stores and binds the rental, and bindRental in turn
 * requests the service whose ServiceLoaded state fills in the dates. The add-on and extension
 * bottom sheets report back through onScheduled and onDetailsChanged.
 */
package com.lordedex.massiv.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.impl.responses.ActivityStation
import com.lordedex.api.impl.responses.Price
import com.lordedex.api.impl.responses.ScheduledRental
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.api.impl.responses.businesstobusiness.BusinessEntity
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.adapter.MapInfoWindowAdapter
import com.lordedex.massiv.model.VehicleTypeInfo
import com.toyotaconnected.share.R
import app.config.Analytics2
import app.config.DateFormatter
import app.config.FeatureFlags
import app.config.FragmentTransactions
import app.config.KeyboardHelper
import app.config.MainActivityHelper
import app.config.StringResources
import app.binding.UpcomingTripDetailBinding
import app.dates.DateUtils
import app.factory.InsuranceViewModelFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.squareup.picasso.Picasso
import mapmode.MapSetup
import util.MarkerIcons
import org.joda.time.DateTime
import rides.RideUtils
import app.torretix.InsuranceViewModel
import app.torretix.InsuranceViewModel.ViewState
import app.webdialog.FullScreenQrDialog

class UpcomingTripDetailFragment :
        BaseMapFragment(), MapSetup.Listener, InsuranceAddonBottomSheetFragment.OnScheduledListener,
        UpcomingRentalExtensionBottomSheetFragment.OnDetailsChangedListener {

    /**
     * Assigned only by a Loaded state or by onDetailsChanged. It is read by the cancel, add-on,
     * edit and date code, so any of those running before the first Loaded state throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scheduledRental: ScheduledRental
    /**
     * Read from the arguments in both onViewCreated and onResume. If newInstance was given null,
     * nothing is loaded and the map gets no marker.
     */
    private var tripActivity: TripActivity? = null

    /**
     * Stays null until a ServiceLoaded state arrives. It is passed to the extension and add-on
     * sheets, which use it for currency and date formatting.
     */
    private var service: Service? = null
    private var stationMarker: Marker? = null

    private lateinit var binding: UpcomingTripDetailBinding

    private lateinit var upcomingTripDetailViewModel: InsuranceViewModel

    /**
     * The listeners are kept as fields so the same instance is attached to every view that opens
     * add-ons or the extension sheet.
     */
    private val addOnsClickListener = View.OnClickListener { onAddOnsClick(it) }
    private val editClickListener = View.OnClickListener { onEditClick(it) }
    /**
     * Handed to the cancel confirmation sheet; calling it asks the view model to cancel the
     * current scheduledRental.
     */
    private val cancelRentalCallback:() -> Unit = { cancelRental() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = UpcomingTripDetailBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * The load is requested on every resume, so the details refresh after returning from another
     * screen. The view model is already set here because onViewCreated runs before onResume.
     */
    override fun onResume() {
        super.onResume()
        setTitle(getString(R.string.upcoming_trip_title))
        tripActivity = arguments?.getParcelable<TripActivity>("TripActivity")
        tripActivity?.let {
            upcomingTripDetailViewModel.loadScheduledRental(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val app = requireActivity().application
        // Scoped to this fragment, so the same view model and its pending state survive a
        // configuration change.
        upcomingTripDetailViewModel = ViewModelProvider(
                this,
                InsuranceViewModelFactory(application = app)
                                 ).get(InsuranceViewModel::class.java)
        setTitle(getString(R.string.upcoming_trip_title))
        // Observation starts here, before onResume triggers the first load, so the first emitted
        // state is not missed.
        observeViewModel()
        tripActivity = arguments?.getParcelable<TripActivity>("TripActivity")
        // The map child fragment is created and added only once. MapSetup is given this fragment
        // as its listener.
        if (mapFragment == null) {
            val newMapFragment = SupportMapFragment.newInstance()
            mapFragment = newMapFragment
            MapSetup(newMapFragment, view, this)
            FragmentTransactions.add(childFragmentManager, R.id.layout_details_map_container, mapFragment,
                                                null, false)
        }

        binding.tripDetailsButton.setOnClickListener { onTripDetailsClick(it) }

        // The extension check runs once, at view creation. When allowed, the end date is styled as
        // a bold link and both it and the pencil open the extension sheet. Otherwise the end date
        // gets plain styling and no click listener.
        if (upcomingTripDetailViewModel.isExtensionAllowed()) {
            binding.editEndDate.visibility = View.VISIBLE
            context?.let {
                binding.textEndDate.setTextColor(
                        ContextCompat.getColor(it, R.color.text_link_color))
            }
            binding.textEndDate.setTypeface(null, Typeface.BOLD)
            binding.editEndDate.setOnClickListener(editClickListener)
            binding.textEndDate.setOnClickListener(editClickListener)
        }
        else {
            binding.editEndDate.visibility = View.GONE
            context?.let {
                binding.textEndDate.setTextColor(
                        ContextCompat.getColor(it, R.color.upcoming_trips_text_color))
            }
            binding.textEndDate.setTypeface(null, Typeface.NORMAL)
        }
    }

    /**
     * A marker is placed only when the trip has a start station. The camera first centers on the
     * station at zoom 15. Then it re-centers on a latitude one tenth of the visible span below the
     * north edge, keeping the same zoom. Example: bounds from 40.00 to 40.02 with the station at
     * 40.01 give a new center of 40.018. The view becomes 40.008–40.028, and the station sits
     * 0.002, a tenth of the span, above the bottom edge.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        val markerOptions = MarkerOptions()
        tripActivity?.let {
            if (it.startStation != null) {
                stationMarker = addStationMarker(googleMap, markerOptions)
                tripActivity?.let { tripActivity ->
                    tripActivity.startStation?.let { activityStation ->
                        googleMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(activityStation.location.latitude, activityStation.location.longitude),
                                15f,
                                )
                                            )

                        val bounds = googleMap.projection.visibleRegion.latLngBounds
                        // Latitude a tenth of the visible span below the northern edge
                        val centerLatitude = bounds.northeast.latitude - (bounds.northeast.latitude - bounds.southwest.latitude) / 10

                        // Create a new location at that latitude and the station's longitude
                        val adjustedLocation = LatLng(centerLatitude, activityStation.location.longitude)

                        // Move the map camera to the adjusted location
                        googleMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(adjustedLocation, 15f)
                                            )}
                    // The station is stored as the marker tag so onStationInfoClick can read it
                    // back.
                    stationMarker?.tag = tripActivity.startStation
                }

                // The custom adapter is installed before showInfoWindow so the window opened here
                // uses it.
                setInfoWindow(googleMap)
                stationMarker?.showInfoWindow()
            }
        }

        //Disables Map Gestures
        disableMapGestures(googleMap)
        googleMap.setOnInfoWindowClickListener { onStationInfoClick(it) }
        //Marker Click Listener
        setMarkerClickListener(googleMap)
    }

    private fun loadTrip() {
        tripActivity?.let {
            upcomingTripDetailViewModel.loadTrip(it)
        }
    }

    private fun cancelRental() {
        upcomingTripDetailViewModel.cancelRental(scheduledRental)
    }

    /**
     * The position is set only when a start station exists; onMapReady checks that before calling.
     * The snippet holds the station name and the title holds its formatted address.
     */
    private fun addStationMarker(googleMap: GoogleMap, options: MarkerOptions): Marker {
        tripActivity?.let {
            it.startStation?.let { activityStation ->
                options.position(
                        LatLng(activityStation.location.latitude, activityStation.location.longitude))
            }
        }

        options.icon(
                BitmapDescriptorFactory.fromBitmap(MarkerIcons.drawableToBitmap(requireContext(), R.drawable.station_pin)))

        return googleMap.addMarker(options).also {
            tripActivity?.let { tripActivity ->
                tripActivity.startStation?.let { activityStation ->
                    it.snippet = activityStation.name
                    it.title = activityStation.location.formattedAddress
                }
            }
        }
    }

    private fun setMarkerClickListener(googleMap: GoogleMap) {
        googleMap.setOnMarkerClickListener { marker ->
            showMarkerInfo(marker)
        }
    }

    /**
     * Returning true consumes the click, so the map skips its default marker handling. With
     * gestures disabled, the framing set in onMapReady is kept.
     */
    private fun showMarkerInfo(marker: Marker): Boolean {
        marker.showInfoWindow()

        return true
    }

    private fun disableMapGestures(googleMap: GoogleMap) {
        // Disable scroll and zoom gestures
        googleMap.uiSettings.isScrollGesturesEnabled = false
        googleMap.uiSettings.isZoomGesturesEnabled = false
    }

    /**
     * When the fragment has no context, the adapter is null, so the map falls back to its default
     * info window.
     */
    private fun setInfoWindow(googleMap: GoogleMap) {
        val adapter = context?.let { MapInfoWindowAdapter(it) }
        googleMap.setInfoWindowAdapter(adapter)
    }

    /**
     * The add-on list comes back as an AddOnsAvailable state, which opens the sheet in showAddOns.
     */
    private fun onAddOnsClick(view: View) {
        Analytics2.trackClick(getString(R.string.update_add_on_selected), "button")
        upcomingTripDetailViewModel.loadAddOns(scheduledRental)
    }

    /**
     * Nothing happens while offline. Any extension sheet already open under the same tag is
     * removed first, so only one is shown at a time.
     */
    private fun onEditClick(view: View) {
        if (Lordedex.isOnline()) {
            val extensionFragment = UpcomingRentalExtensionBottomSheetFragment.newInstance(scheduledRental, service)
            childFragmentManager.findFragmentByTag(UpcomingRentalExtensionBottomSheetFragment::class.java.simpleName)?.let {
                FragmentTransactions.remove(childFragmentManager, it)
            }
            FragmentTransactions.add(childFragmentManager, extensionFragment, UpcomingRentalExtensionBottomSheetFragment::class.java.simpleName,
                                     true)
        }
    }

    /**
     * A station tag with a description URL opens that link in MainActivity. Any other marker,
     * including a station without a URL, goes to notifyEndLocation with the marker's position.
     */
    private fun onStationInfoClick(marker: Marker) {
        Analytics2.trackClick(getString(R.string.trips_upcoming_station_routing_clicked), "button")

        val station = marker.tag as? ActivityStation
        if (station != null && station.descriptionURL != null) {
            (marker.tag as ActivityStation?)?.descriptionURL?.let {
                (context as MainActivity?)?.openLink(StringResources.resolveUrl(it))
            }
        } else {
            notifyEndLocation(marker.position)
        }
    }

    private fun onTripDetailsClick(view: View) {
        loadTrip()
    }

    /**
     * cancelled_at holds the current time as Joda's DateTime string, stored next to the rental id.
     */
    private fun logCancelEvent(rental: ScheduledRental) {
        val attributes = AnalyticsData()
        val data: MutableMap<String, String> = HashMap()
        data[getString(R.string.cancelled_at)] = DateTime().toString()
        data[getString(R.string.scheduled_rental_request_id)] = rental.id
        attributes.addAllEntries(data)
        Analytics2.trackEventWithData(getString(R.string.trips_upcoming_cancelled), "event", attributes)
    }

    @SuppressLint("StringFormatInvalid")
    private fun bindRental(rental: ScheduledRental) {
        childFragmentManager.findFragmentByTag(InsuranceAddonBottomSheetFragment::class.java.simpleName)?.let {
            FragmentTransactions.remove(childFragmentManager, it)
        }
        activity?.let {
            binding.textStation.text = rental.startStation.location?.formattedAddress?.let { address ->
                rental.startStation.name + ", " + address
            } ?: rental.startStation.name
            tripActivity?.let{
                // The service load is started here; its ServiceLoaded state then calls bindDates.
                it.serviceId?.let { id -> upcomingTripDetailViewModel.loadService(id) }
            }
            val feasibilityPrice: Price? = rental.price
            var estimatePrice: String? = null
            val currentContext: Context? = context
            // An estimate string is built only for ESTIMATE prices. For other types estimatePrice
            // stays null, so the fare text is cleared whenever the estimate flag is on.
            if (feasibilityPrice!!.type === Price.PriceType.ESTIMATE && currentContext != null) {
                val title: String = currentContext.getString(R.string.scheduled_rental_fare_estimate)
                val price: String? = feasibilityPrice.amountDisplay
                val format: String = currentContext.getString(R.string.price_estimate_format)
                estimatePrice = FeatureFlags.formatPrice(title, price, format)
            }

            Picasso.with(context).load(tripActivity?.vehicleImageUrlString)
                    .placeholder( ContextCompat.getDrawable(this.requireContext(),
                                                  R.drawable.car_silhouette)!!)
                    .fit()
                    .centerInside().into(binding.imageVehicle)
            binding.textVehicleName.text = tripActivity?.vehicleName
            if (FeatureFlags.isEstimateEnabled()) {
                binding.textFareEstimate.text = estimatePrice
            }
        }

        binding.textReservationTitle.text = getString(R.string.reservation_title)
        // For business trips with a known customer, the logo is shown if it has a URL and the
        // title is formatted with the business name. If businessEntity is null, the method returns
        // and leaves the logo visibility as it was. Non-business trips hide the logo.
        if (upcomingTripDetailViewModel.customer != null && tripActivity?.let { RideUtils.isBusinessTrip(it) } == true) {
            val businessEntity: BusinessEntity = upcomingTripDetailViewModel.customer?.businessEntity ?: return

            // adding business logo image for B2B business
            val businessLogo: String? = businessEntity.logoURL
            if (businessLogo != null) {
                Picasso.with(this.requireContext())
                    .load(businessLogo)
                        .into(binding.imageBusinessLogo)
                binding.imageBusinessLogo.visibility = View.VISIBLE
            }

            // updating title for B2B business
            val reservationText: String = getString(R.string.b2b_business_reservation)
            binding.textReservationTitle.text = String.format(reservationText, businessEntity.name)
            return
        }
        binding.imageBusinessLogo.visibility = View.GONE
    }

    private fun observeViewModel() {
        upcomingTripDetailViewModel.viewState.observe(viewLifecycleOwner) { state ->
            handleViewState(state)
        }

    }


    /**
     * A null state is ignored.
     */
    private fun handleViewState(state: ViewState?) {
        when (state) {
            is ViewState.ShowMessage -> {
                (activity as? MainActivity)?.showMessage(state.message)
            }
            is ViewState.HideLoader -> {
                hideProgress()
            }
            is ViewState.ShowLoader -> {
                showProgress(state.message)
            }
            is ViewState.ShowError -> {
                showDialog(state.title, getString(R.string.ok), state.message, true)
            }
            is ViewState.Loaded -> {
                // The rental is stored before binding, because the date and action code read the
                // field rather than the state.
                scheduledRental = state.rental
                bindRental(state.rental)
                updateAddOns(state.supportsAddOns, scheduledRental)
            }
            is ViewState.ShowCancelConfirmation -> {
                showCancelConfirmation(state.cancellationFee)
            }
            is ViewState.Cancelled -> {
                // A cancellation is logged, the keyboard is hidden, and MainActivity is sent to
                // the trip page.
                logCancelEvent(state.rental)
                activity?.let {
                    KeyboardHelper.hideKeyboard(it, it.currentFocus)
                }
                if (activity is MainActivity) {
                    val helper: MainActivityHelper = MainActivityHelper.forActivity(activity as MainActivity)
                    helper.showTripPage()
                }
            }
            is ViewState.AddOnsAvailable -> {
                showAddOns(state.rental, state.addOns, state.service)
            }
            null -> {}
            is ViewState.ServiceLoaded -> {
                bindDates(state.service)
                service = state.service
            }
        }
    }

    /**
     * Only the first add-on of the rental is displayed. With one selected, its name becomes a
     * link, its terms are shown, and the distance note appears only for distance-charged add-ons.
     * With none selected, an "add" link is shown instead.
     */
    private fun updateAddOns(supportsAddOns: Boolean, rental: ScheduledRental) {

        if (supportsAddOns) {
            binding.layoutAddOns.visibility = View.VISIBLE
            binding.addOnsHeader.setOnClickListener(addOnsClickListener)

            val currentAddOn: AddOn? = rental.addons?.firstOrNull()

            if (currentAddOn != null) {
                binding.textAddOnName.text = currentAddOn.displayName
                binding.textAddOnName.visibility = View.VISIBLE

                binding.textAddAddOn.visibility = View.GONE

                binding.textAddOnName.setTextColor(this.requireContext().getColor(R.color.text_link_color))

                binding.textAddOnTerms.visibility = View.VISIBLE
                binding.textAddOnTerms.setOnClickListener { view: View ->
                    openTerms(
                            currentAddOn, view
                             )
                }
                binding.textAddOnName.setOnClickListener(addOnsClickListener)

                if (currentAddOn.chargeType === AddOn.ChargeType.ADDON_CHARGE_TYPE_DISTANCE) {
                    binding.textDistanceNote.visibility = View.VISIBLE
                } else {
                    binding.textDistanceNote.visibility = View.GONE
                }
            } else {
                binding.textAddOnName.visibility = View.GONE

                binding.textAddAddOn.visibility = View.VISIBLE

                binding.textAddOnTerms.visibility = View.GONE

                binding.textDistanceNote.visibility = View.GONE

                binding.textAddAddOn.setTextColor(this.requireContext().getColor(R.color.colorPrimary))
                binding.textAddAddOn.setOnClickListener(addOnsClickListener)
            }
        }
        else {
            binding.layoutAddOns.visibility = View.GONE
        }
    }

    /**
     * No dialog opens when the add-on has no terms URL. The analytics click is sent from the
     * dialog's callback.
     */
    private fun openTerms(addon: AddOn, view: View) {
        addon.termsConditionUrl?.let {
            val termsConditionUrl: String = it
            FullScreenQrDialog.show(
                    childFragmentManager, termsConditionUrl, getString(R.string.lopd_url_2)
                                             ) {
                Analytics2.trackClick(
                        getString(R.string.add_ons_terms_and_conditions_shown), "screen")
            }
        }
    }

    /**
     * The loader is hidden first. An empty add-on list opens nothing. Otherwise the rental total,
     * vehicle type, list, current first add-on and the service currency affixes go to a new sheet,
     * which replaces any sheet already under that tag.
     */
    private fun showAddOns(rental: ScheduledRental, addOns: List<AddOn>, service: Service?) {
        hideProgress()
        if (!addOns.isEmpty()) {
            val total: String? = rental.price.amountDisplay
            val currentAddOn = rental.addons?.firstOrNull()
            val vehicleTypeInfo: VehicleTypeInfo = VehicleTypeInfo.fromVehicleType(rental.vehicleType)

            val addOnsSheet: InsuranceAddonBottomSheetFragment = InsuranceAddonBottomSheetFragment.newInstance(
                    total, vehicleTypeInfo, addOns, currentAddOn, true,
                    currency_prefix = service?.currencyPrefix, currency_suffix = service?.currencySuffix
                                                                               )
            childFragmentManager.findFragmentByTag(InsuranceAddonBottomSheetFragment::class.java.simpleName)?.let {
                FragmentTransactions.remove(childFragmentManager, it)
            }
            FragmentTransactions.add(childFragmentManager, addOnsSheet,
                                     InsuranceAddonBottomSheetFragment::class.java.simpleName,
                                     true)
        }
    }

    /**
     * The sheet is shown on the activity's fragment manager, not this fragment's child manager.
     * Nothing is shown once the fragment is detached.
     */
    private fun showCancelConfirmation(cancellationFee: String?) {
        val transaction = activity
        if (transaction != null) {
            val cancelRentalBottomSheetFragment: CancelReservationBottomSheetFragment = CancelReservationBottomSheetFragment
                .create(
                        cancellationFee, cancelRentalCallback, true,
                        getString(R.string.cancel_reservation_confirmation_body)
                       )
            cancelRentalBottomSheetFragment.show(
                    transaction.getSupportFragmentManager(), CancelReservationBottomSheetFragment::class.java.simpleName)
        }
    }

    /**
     * Does nothing until a service is loaded. Both dates use the same service and
     * day/medium-date/short-time pattern.
     */
    private fun bindDates(service: Service?) {
        service?.let {m ->
            val start = DateUtils.formatDate(scheduledRental.startsOnDate, m,
                                             DateFormatter.getDayMediumDateShortTimePattern(context))
            val end = DateUtils.formatDate(scheduledRental.endsOnDate, m,
                                           DateFormatter.getDayMediumDateShortTimePattern(context))
            binding.textStartDate.text = start
            binding.textEndDate.text = end
        }

    }

    /**
     * A null selection is sent as an empty map.
     */
    override fun onScheduled(addOns: Map<AddOn, Boolean>?) {
        upcomingTripDetailViewModel.updateAddOns(scheduledRental.id, addOns ?: emptyMap())
    }

    /**
     * The returned rental replaces the stored one, but only the end date and fare estimate are
     * rebound. The estimate follows the same ESTIMATE rule as bindRental, and service may still be
     * null here.
     */
    override fun onDetailsChanged(scheduledRental: ScheduledRental) {
        this.scheduledRental = scheduledRental;
        val end = DateUtils.formatDate(scheduledRental.endsOnDate, service,
                                       DateFormatter.getDayMediumDateShortTimePattern(context))
        binding.textEndDate.text = end
        var estimatePrice: String? = null
        val currentContext: Context? = context
        if (scheduledRental.price.type === Price.PriceType.ESTIMATE && currentContext != null) {
            val title = currentContext.getString(R.string.scheduled_rental_fare_estimate)
            val price = scheduledRental.price.amountDisplay
            val format = currentContext.getString(R.string.price_estimate_format)
            estimatePrice =
                FeatureFlags.formatPrice(title, price, format)
        }
        if (FeatureFlags.isEstimateEnabled()) {
            binding.textFareEstimate.text = estimatePrice
        }
    }

    companion object {
        /**
         * The "TripActivity" key must match the key read in onViewCreated and onResume.
         */
        fun newInstance(tripActivity: TripActivity?): UpcomingTripDetailFragment {
            return UpcomingTripDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("TripActivity", tripActivity)
                }
            }
        }
    }
}
