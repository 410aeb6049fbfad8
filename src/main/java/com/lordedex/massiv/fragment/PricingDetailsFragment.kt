/*
 * Shows one vehicle's pricing breakdown in a details sheet and lets a signed-in customer start a
 * normal or instant reservation. onCreate reads the PricingInfo argument, and onCreateView binds
 * every section binding to one inflated root. onViewCreated then fills the pricing rows, styles
 * and wires the reserve buttons, and subscribes to network state so both buttons follow
 * connectivity until onDestroyView disposes the subscription. A reservation is handed to the
 * VehicleSelectionFragment nested in the CarsharingFragment.
 */
package com.lordedex.massiv.fragment

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.binding.PricingDetailsBinding
import app.binding.PricingDetailsBinding2
import app.binding.PricingInfoBinding
import app.binding.ShadowImagesBinding
import app.binding.VehiclePricingBinding
import app.binding.VehicleSpecsBinding
import app.config.ApplicationHelper
import app.config.ProfileModeManager
import config.setReserveText
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.PricingInfo
import com.lordedex.api.impl.responses.PricingItem
import com.lordedex.api.impl.responses.PricingSnapshot
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.bean.VehicleReservation
import com.lordedex.massiv.model.DetailsCreditCardData
import com.toyotaconnected.share.R

class PricingDetailsFragment : VehicleDetailsSheet() {


    /**
     * Root binding, set in onCreateView; it holds the two pricing row containers and the driver
     * licence view.
     */
    private lateinit var binding: PricingDetailsBinding2
    /**
     * Set once in onCreate from the PRICING argument, then read both to build the rows and to pick
     * the pricingId for a reservation.
     */
    private lateinit var pricingInfo: PricingInfo
    /**
     * Subscription that drives the reserve buttons; it is non-null only from onViewCreated, when a
     * context exists, until onDestroyView.
     */
    private var networkObserver: Observable? = null


    /**
     * Rows come from the first entry of pricing.vehicles in the map's iteration order, so with
     * several vehicles only the first one is shown.
     */
    private fun populatePricingItems() {
        binding.layoutPricingItems.removeAllViews()
        val vehiclePricingSnapshot = pricingInfo.pricing?.vehicles?.entries?.iterator()?.next()?.value
        // A null snapshot or a null fee list counts as having fees, so the label is hidden only
        // when the list is present and empty.
        val noAdditionalFees = vehiclePricingSnapshot?.additionalFees?.isEmpty() ?: false

        if (noAdditionalFees)
            binding.additionalFeesLabel.visibility = View.GONE


        vehiclePricingSnapshot?.let {
            val primaryPricingItems = arrayListOf<PricingItem>()
            val secondaryPricingItems = arrayListOf<PricingItem>()
            // Time and distance pricing lists pricingItems followed by packageItems; any other
            // type shows only packageItems. Example: 2 pricing items and 1 package give 3 primary
            // rows, in that order.
            if (it.preferredPreferredPricingType === PricingSnapshot.PreferredPricingType.TIME_DISTANCE_BASED_PRICING) {
                it.pricingItems?.forEach { primaryPricingItems.add(it) }
                it.packageItems?.forEach { primaryPricingItems.add(it) }
            } else {
                it.packageItems?.forEach { primaryPricingItems.add(it) }
            }

            it.additionalFees?.forEach { secondaryPricingItems.add(it) }

            primaryPricingItems.forEach { pricingItem ->
                addPricingRow(
                    binding.layoutPricingItems,
                    pricingItem,
                    vehiclePricingSnapshot
                )
            }

            secondaryPricingItems.forEach { pricingItem ->
                addPricingRow(
                    binding.layoutAdditionalPricingItems,
                    pricingItem,
                    vehiclePricingSnapshot
                )
            }
        }
    }

    private fun addPricingRow(
        layout: LinearLayout,
        pricingItem: PricingItem,
        vehiclePricingSnapshot: PricingSnapshot
    ) {
        // layoutTop only supplies layout parameters for inflation. The row is not attached there;
        // it is added to the given layout below.
        val view = layoutInflater.inflate(
            R.layout.pricing_item, topBinding.layoutTop, false
        )

        val label = view.findViewById<TextView>(R.id.tv_pricing_info_label)
        val amount = view.findViewById<TextView>(R.id.tv_pricing_info_amount)
        val icon = view.findViewById<ImageView>(R.id.iv_pricing_info_icon)

        label.setText(pricingItem.labelDisplayText)
        amount.setText(pricingItem.amountDisplayText)

        layout.addView(view)

        // Only parking items under time and distance pricing get the parking icon; every other row
        // keeps the icon set in the row layout.
        if (vehiclePricingSnapshot.preferredPreferredPricingType === PricingSnapshot.PreferredPricingType.TIME_DISTANCE_BASED_PRICING
            && pricingItem.paymentType == PricingItem.PaymentType.PARK
        ) icon.setImageResource(R.drawable.ico_parking_dark)
    }

    /**
     * A signed-out customer is sent through dismissToMain instead of reserving; instant reserve
     * below follows the same rule.
     */
    private fun onReserveClick(view: View) = if (Lordedex.getInstance().isCustomerLoggedIn()) openReservation(false) else dismissToMain()

    private fun onInstantReserveClick(view: View) = if (Lordedex.getInstance().isCustomerLoggedIn()) openReservation(true) else dismissToMain()


    private fun openReservation(isInstantBookEntitled: Boolean){
        val pricing = pricingInfo.pricing
        // This uses the same first-entry lookup as populatePricingItems, so the reserved pricingId
        // matches the rows on screen. It is null if any link in the chain is missing.
        val pricingId = pricing?.vehicles?.entries?.iterator()?.next()?.value?.pricingId

        val reservation = VehicleReservation(vehicle, pricingId)

        // If either fragment is not found by its tag, no reservation starts and the sheet stays
        // open; dismiss runs only after a reservation is handed over.
        activity?.supportFragmentManager?.findFragmentByTag(CarsharingFragment.TAG).let {
            (it as CarsharingFragment?)?.getChildFragmentManager()?.findFragmentByTag(VehicleSelectionFragment.TAG)?.let {
                with(it as VehicleSelectionFragment) {
                    if(isInstantBookEntitled) startInstantReservation(reservation) else startReservation(reservation)
                }
                dismiss()
            }
        }
    }


    private fun updateButtons(context: Context, reserveButtonEnabled: Boolean) {
        setButtonEnabled(context, bottomBinding.reservePricingButton, reserveButtonEnabled)
        setButtonEnabled(context, bottomBinding.instantPricingButton, reserveButtonEnabled)
    }

    private fun setButtonEnabled(context: Context, button: Button, enabled: Boolean) {
        val resources: Resources = context.resources

        val enabledButtonAlpha = TypedValue()
        // Both alpha values are read as floats from dimen resources, so the enabled and disabled
        // looks are set in resources.
        resources.getValue(R.dimen.enabled_button_alpha, enabledButtonAlpha, true)
        val disabledButtonAlpha = TypedValue()
        resources.getValue(R.dimen.disabled_button_alpha_value, disabledButtonAlpha, true)

        val alpha = if (enabled) enabledButtonAlpha.float else disabledButtonAlpha.float
        button.alpha = alpha
        button.isEnabled = enabled
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The PRICING argument is required: if it is absent, the cast throws. The fragment must
        // therefore be created through newInstance.
        pricingInfo = arguments?.getParcelable<PricingInfo>("PRICING") as PricingInfo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = PricingDetailsBinding2.inflate(inflater)
        // Every section binding binds to the same root, so all of their views must be inside this
        // one inflated layout.
        bottomBinding = PricingDetailsBinding.bind(binding.getRoot())
        topBinding = VehiclePricingBinding.bind(binding.getRoot())
        amenitiesBinding = VehicleSpecsBinding.bind(binding.getRoot())
        shadowsBinding = ShadowImagesBinding.bind(binding.getRoot())
        pendingVerificationBinding = PricingInfoBinding.bind((binding.getRoot()))
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops network callbacks from touching buttons of a destroyed view.
        // Clearing the field lets a recreated view subscribe afresh.
        networkObserver?.dispose()
        networkObserver = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populatePricingItems()

        context?.let {
            val applicationHelper = ApplicationHelper.getInstance(it)
            val customerAPI = Lordedex.getInstance()
            val profileModeManager = ProfileModeManager(applicationHelper, customerAPI)
            // Business profiles get the b2b button background; all other profiles get the standard
            // affirmative one.
            bottomBinding.reservePricingButton.background = if (profileModeManager.isBusinessProfile) ContextCompat.getDrawable(it, R.drawable.b2b_button_affirmative) else ContextCompat.getDrawable(it, R.drawable.button_affirmative)
            // A signed-out customer sees the register-or-login label. The last argument below is
            // true when instant rental is off.
            val resId = if (Lordedex.getInstance().isCustomerLoggedIn()) R.string.instant_rentals_reserve_button  else R.string.reserve_car_register_or_login
            val altResId = R.string.b2b_reserve_with_business
            bottomBinding.reservePricingButton.setReserveText(
                it,
                altResId,
                resId,
                !Lordedex.getInstance().settings.isInstantRentalEnabled
            )
        }

        // The host must be a MainActivity; with any other host this cast throws.
        binding.driverLicenseUpdateView.setActivity(activity as MainActivity)
        bottomBinding.reservePricingButton.setOnClickListener { onReserveClick(it) }
        // The instant button is shown and wired only when instant rental is enabled. Otherwise it
        // keeps its layout visibility and has no listener.
        if(Lordedex.getInstance().settings.isInstantRentalEnabled){
            bottomBinding.instantPricingButton.visibility =View.VISIBLE
            bottomBinding.instantPricingButton.setOnClickListener { onInstantReserveClick(it) }
        }
        context?.let {
            // Buttons follow the network state; network errors are ignored.
            networkObserver = Lordedex.observeNetwork(it, { }) { networkAvailable -> updateButtons(it, networkAvailable) }
        }
    }

    companion object Factory {
        /**
         * Of the keys written here, only PRICING is read in this class. The credit card entry is
         * omitted when null, and the card list is copied into a new ArrayList.
         */
        fun newInstance(vehicle: Vehicle, pricingInfo: PricingInfo, creditCard: DetailsCreditCardData?, availableCreditCards: ArrayList<CreditCard>) = PricingDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable("VEHICLE", vehicle)
                putParcelable("PRICING", pricingInfo)
                creditCard?.let { putParcelable("CREDIT_CARD", it) }
                putParcelableArrayList(
                    "AVAILABLE_CREDIT_CARDS", ArrayList(availableCreditCards)
                )
            }
        }
    }
}
