/*
 * Connects three parties. The first is EventBus events about available vehicles, which it forwards
 * to the container view's carousel. The second is the container's SelectionViewListener callbacks,
 * which it turns into pricing or multi-day sheets, a verification banner, type events or
 * reservations. The third is the host screen, which receives three callbacks given to newInstance.
 * Every forward goes through the nullable vehicleSelectionContainerView, which is set in
 * onViewCreated and cleared in onDestroyView, so events arriving without a view are dropped.
 * focusedVehicle makes a second settle on the same vehicle open its pricing.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.availability.AvailableVehicleManager
import app.availability.VerificationPendingHelper
import app.config.ApplicationHelper
import app.config.FragmentTransactions
import app.config.ProfileModeManager
import app.config.RegistrationFlowHelper
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.VehicleType
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.bean.VehicleReservation
import com.lordedex.massiv.view.VehicleSelectionContainerView
import com.toyotaconnected.share.R
import events.AvailableVehiclesEvent
import events.VehicleSelectedEvent
import events.VehicleAvailableEvent
import events.VehicleRemovedEvent
import events.VehicleTypeChangedEvent
import events.VehicleTypeSelectedEvent
import events.VehicleUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import selection.SelectionViewListener

/**
 * The home screen's vehicle selection sheet: the market's available vehicles (from
 * AvailableVehicleManager's events) in the carousel of a [VehicleSelectionContainerView], its type
 * tabs, and the reserve buttons, whose reservation goes to the screen that opened it.
 */
class VehicleSelectionFragment : BaseFragment(), SelectionViewListener {

    /** Lets the screen put a vehicle back in the carousel (after a failed reservation). */
    interface SelectionListener {
        /**
         * Implemented inline in onViewCreated, where it forwards to the carousel's
         * onVehicleSelected.
         */
        fun onVehicleUpdated(vehicle: Vehicle)
    }

    /** The carousel's side of the selection: what the available vehicles do to it. */
    interface VehicleListListener {
        fun onVehicleSelected(vehicle: Vehicle)
        fun onVehicleListReset()
        fun onVehicleListCleared()
        fun onVehicleReserved(vehicle: Vehicle)
        fun onVehiclePricingChanged(vehicle: Vehicle)
        fun onVehicleAction(vehicle: Vehicle)
        fun onVehiclesPriced(vehicles: List<Vehicle>)
        fun setVehicleTypes(vehicleTypes: List<VehicleType>)
    }

    /**
     * Exposed as a plain field to Java callers; it is null whenever there is no view.
     */
    @JvmField
    var vehicleSelectionContainerView: VehicleSelectionContainerView? = null

    /**
     * These three host callbacks are set only by newInstance and kept in fields, not in the
     * arguments.
     */
    private var onSelectionListener: ((SelectionListener) -> Any?)? = null
    private var onReservation: ((VehicleReservation) -> Any?)? = null
    private var onVerificationPending: (() -> Any?)? = null
    /**
     * The vehicle last settled on, or last chosen by a marker tap. focusVehicle compares ids
     * against it, and onHidden clears it.
     */
    private var focusedVehicle: Vehicle? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vehicle_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val containerView = view.findViewById<VehicleSelectionContainerView>(R.id.vehicle_selection_container)
        vehicleSelectionContainerView = containerView
        // Instant rental is enabled on the carousel from the global settings before initialize
        // runs.
        containerView.setInstantRental(Lordedex.getInstance().settings.isInstantRentalEnabled)
        // A missing or wrongly typed market type argument is passed as null.
        containerView.initialize(arguments?.getSerializable(ARG_MARKET_TYPE) as? MarketType, childFragmentManager)
        containerView.setSelectionViewListener(this)
        // The parent fragment becomes the available-vehicles listener only if it implements that
        // interface; otherwise the listener is null.
        containerView.setVehiclesAvailableListener(parentFragment as? VehicleSelectionContainerView.VehiclesAvailableListener)
        // Runs each time a view is created, so the host receives a fresh listener for each view.
        onSelectionListener?.invoke(object : SelectionListener {
            override fun onVehicleUpdated(vehicle: Vehicle) {
                vehicleSelectionContainerView?.onVehicleSelected(vehicle)
            }
        })
        // The types load asynchronously; if the view is gone by then, the null check drops them.
        AvailableVehicleManager.fetchVehicleTypes({ }) { types ->
            vehicleSelectionContainerView?.setVehicleTypes(ArrayList(types))
        }
    }

    override fun onDestroyView() {
        // Cleared before super, so later callbacks and events find null and do nothing.
        vehicleSelectionContainerView = null
        super.onDestroyView()
    }

    /**
     * Sticky: the last posted AvailableVehiclesEvent is delivered as soon as the fragment
     * subscribes, so a new sheet gets the current list without waiting for the next post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onAvailableVehicles(event: AvailableVehiclesEvent) {
        vehicleSelectionContainerView?.onVehiclesPriced(event.vehicles)
    }

    /**
     * Every handler here runs on the main thread because each one touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVehicleAvailable(event: VehicleAvailableEvent) {
        vehicleSelectionContainerView?.onVehicleSelected(event.vehicle)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVehicleUpdated(event: VehicleUpdatedEvent) {
        // An updated vehicle is both selected again and repriced on the carousel.
        vehicleSelectionContainerView?.onVehicleSelected(event.vehicle)
        vehicleSelectionContainerView?.onVehiclePricingChanged(event.vehicle)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVehicleRemoved(event: VehicleRemovedEvent) {
        vehicleSelectionContainerView?.onVehicleAction(event.vehicle)
    }

    /**
     * A vehicle chosen on the map (its marker, or the nearest one) becomes the carousel's; one whose
     * marker the customer tapped is focused, so a tap on its card opens its pricing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVehicleSelected(event: VehicleSelectedEvent) {
        // Only a marker tap sets the focus; any other selection source leaves it unchanged.
        if (event.selection.source == VehicleSelectedEvent.Selection.Source.MARKER) focusedVehicle = event.selection.vehicle
        vehicleSelectionContainerView?.onVehicleReserved(event.selection.vehicle)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVehicleTypeChanged(event: VehicleTypeChangedEvent) {
        // A type change resets the carousel's list.
        vehicleSelectionContainerView?.onVehicleListReset()
    }

    /**
     * The carousel settled on [vehicle]; tapping the vehicle it already settled on opens its
     * pricing.
     */
    override fun focusVehicle(vehicle: Vehicle) {
        // Example: settling on A sets the focus to A; settling on A again opens A's pricing and
        // leaves the focus on A; settling on B only moves the focus to B.
        if (focusedVehicle?.id == vehicle.id) showPricing(vehicle) else focusedVehicle = vehicle
    }

    private fun showPricing(vehicle: Vehicle) {
        val containerView = vehicleSelectionContainerView ?: return
        // The pricing is requested for the business or the personal profile, according to the
        // current profile mode.
        val mode = if (ProfileModeManager(ApplicationHelper.getInstance(requireContext()), Lordedex.getInstance()).isBusinessProfile)
            Customer.ProfileMode.BUSINESS else Customer.ProfileMode.PERSONAL
        // The sheet opens only if the fragment is still alive when the price arrives. It receives
        // the carousel's default card and the available cards, or an empty list if there are none.
        Carsharing.getInstance().getVehiclePricing(vehicle, mode, errorHandler) { pricingInfo ->
            if (isAlive()) {
                PricingDetailsFragment.newInstance(
                    vehicle, pricingInfo, containerView.defaultCreditCardData, containerView.availableCreditCards ?: ArrayList()
                ).show(parentFragmentManager, PricingDetailsFragment::class.java.simpleName)
            }
        }
    }

    override fun onVehicleSnapped() {
        val containerView = vehicleSelectionContainerView ?: return
        // The helpers are built fresh on each call from the application and Lordedex instances.
        val helper = RegistrationFlowHelper.getInstance(
            Lordedex.getInstance(), ProfileModeManager(ApplicationHelper.getInstance(requireContext()), Lordedex.getInstance())
        )
        VerificationPendingHelper.animateVerificationBanner(requireContext(), containerView.pendingVerificationLayout, helper)
    }

    override fun onVehicleTypeChanged(vehicleTypeId: String) {
        // Both type callbacks post the type id; the flag is true here and false in
        // onVehicleTypesLoaded.
        EventBus.getDefault().post(VehicleTypeSelectedEvent(vehicleTypeId, true))
    }

    override fun onVehicleTypesLoaded(vehicleTypeId: String) {
        EventBus.getDefault().post(VehicleTypeSelectedEvent(vehicleTypeId, false))
    }

    override fun onReserve(reservation: VehicleReservation) = startReservation(reservation)

    override fun onInstantRental(reservation: VehicleReservation) = startInstantReservation(reservation)

    override fun onVerificationPendingClicked() {
        onVerificationPending?.invoke()
    }

    fun startReservation(reservation: VehicleReservation) {
        // The type is set on the given reservation object itself before the host gets it. Without
        // an onReservation callback, nothing else happens.
        reservation.type = VehicleReservation.Type.RENTAL
        onReservation?.invoke(reservation)
    }

    fun startInstantReservation(reservation: VehicleReservation) {
        // Same as startReservation, but with the instant rental type.
        reservation.type = VehicleReservation.Type.INSTANT_RENTAL
        onReservation?.invoke(reservation)
    }

    /** Reloads the pricing, the buttons and the cards (after the vehicles were reloaded). */
    fun refreshView() {
        vehicleSelectionContainerView?.refreshPricingAndButtons()
    }

    /** The multi-day packages of [vehicle], on their own sheet. */
    fun selectVehicle(vehicle: Vehicle) {
        val containerView = vehicleSelectionContainerView ?: return
        // As in showPricing, the packages sheet opens only if the fragment is alive when they
        // arrive, with the same card data.
        Carsharing.getInstance().getMultiDayPricingPackages(vehicle, errorHandler) { packages ->
            if (isAlive()) {
                MultiDayDetailsFragment.newInstance(
                    vehicle, containerView.defaultCreditCardData, containerView.availableCreditCards ?: ArrayList(), packages
                ).show(parentFragmentManager, MultiDayDetailsFragment::class.java.simpleName)
            }
        }
    }

    fun setVisibleState(visibility: Int) {
        // Changes only this fragment's root view, and does nothing when there is no view.
        view?.visibility = visibility
    }

    /** The sheet is being hidden: the carousel forgets its reservation. */
    fun onHidden() {
        vehicleSelectionContainerView?.onVehicleListCleared()
        // Clearing the focus means the first settle after reopening only sets the focus instead of
        // opening pricing.
        focusedVehicle = null
    }

    companion object {
        @JvmField
        val TAG: String = VehicleSelectionFragment::class.java.simpleName
        private const val ARG_MARKET_TYPE = "market_type"
        /**
         * The services are stored under this key, with a null set stored as an empty list.
         */
        private const val ARG_SERVICES = "services"

        @JvmStatic
        fun newInstance(
            services: Set<Service>?,
            marketType: MarketType?,
            onSelectionListener: (SelectionListener) -> Any?,
            onReservation: (VehicleReservation) -> Any?,
            onVerificationPending: () -> Any?
        ) = VehicleSelectionFragment().apply {
            arguments = Bundle().apply {
                // A null market type is stored as null and read back as null in onViewCreated.
                putSerializable(ARG_MARKET_TYPE, marketType)
                putParcelableArrayList(ARG_SERVICES, ArrayList(services.orEmpty()))
            }
            // The callbacks are assigned after the arguments, on the same new instance.
            this.onSelectionListener = onSelectionListener
            this.onReservation = onReservation
            this.onVerificationPending = onVerificationPending
        }
    }
}
