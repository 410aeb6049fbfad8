/*
 * Gives the vehicle sheets their shared setup. onCreate reads the vehicle from the "VEHICLE"
 * argument and builds the profile and registration helpers. onViewCreated fills the top card, the
 * specs, the verification note and the card row. The five bindings are lateinit and are not
 * assigned here, so a subclass must bind them before calling super.onViewCreated, or they throw on
 * first use. errorHandler, showProgress and hideProgress give subclasses' requests a common way to
 * show progress and errors.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.availability.AvailableVehicleManager
import app.availability.VerificationPendingHelper
import app.binding.DefaultPaymentCardBinding
import app.binding.PricingDetailsBinding
import app.binding.PricingInfoBinding
import app.binding.ShadowImagesBinding
import app.binding.VehiclePricingBinding
import app.binding.VehicleSpecsBinding
import app.config.AlertDialogHelper
import app.config.ApiErrorMessageHelper
import app.config.ApplicationHelper
import app.config.CalendarDialogHelper
import app.config.ProfileModeManager
import app.config.RegistrationFlowHelper
import app.config.UnitLocale
import app.config.VehicleRangeFormatter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.model.DetailsCreditCardData
import com.squareup.picasso.Picasso
import com.toyotaconnected.share.R

/**
 * Base of the vehicle sheets opened from the selection carousel (pricing, multi-day packages):
 * the vehicle at the top with its seats and range, the pending-verification note and the default
 * card. Subclasses inflate their layout and bind these parts from its root.
 */
open class VehicleDetailsSheet : BottomSheetDialogFragment() {

    lateinit var topBinding: VehiclePricingBinding
    lateinit var amenitiesBinding: VehicleSpecsBinding
    lateinit var shadowsBinding: ShadowImagesBinding
    lateinit var pendingVerificationBinding: PricingInfoBinding
    lateinit var bottomBinding: PricingDetailsBinding

    lateinit var vehicle: Vehicle
    lateinit var profileTypeHelper: ProfileModeManager
    lateinit var registrationFlowHelper: RegistrationFlowHelper

    /** A failed request: the progress closes and the error is shown. */
    val errorHandler: (Error) -> Unit = { error ->
        hideProgress()
        context?.let {
            // The alert needs a context, so a detached sheet only hides the progress.
            AlertDialogHelper.create(it, getString(R.string.error), ApiErrorMessageHelper.getErrorMessage(it, error), getString(R.string.ok)).show()
        }
    }

    /**
     * Async callbacks check this before touching views: the sheet must be added, not being
     * removed, and still have a view.
     */
    val isActive: Boolean
        get() = isAdded && !isRemoving && view != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sheet cannot open without a vehicle: a missing argument throws here.
        vehicle = requireArguments().getParcelable("VEHICLE")!!
        // registrationFlowHelper is built from this profile helper, so this line must come first.
        profileTypeHelper = ProfileModeManager(ApplicationHelper.getInstance(requireContext()), Lordedex.getInstance())
        registrationFlowHelper = RegistrationFlowHelper.getInstance(Lordedex.getInstance(), profileTypeHelper)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topBinding.tvPricingVehicleLicense.text = vehicle.licensePlateNumber
        // The car silhouette shows until the picture loads.
        Picasso.with(context).load(vehicle.vehiclePicAbsoluteUrl)
            .placeholder(ContextCompat.getDrawable(requireContext(), R.drawable.car_silhouette))
            .into(topBinding.pricingDetailsVehicle)
        AvailableVehicleManager.fetchVehicleTypes({ }) { types ->
            val type = types.firstOrNull { vehicle.isOf(it) } ?: return@fetchVehicleTypes
            // The types can arrive after the sheet has closed; in that case no view is touched.
            if (!isActive) return@fetchVehicleTypes
            topBinding.tvPricingVehicleMake.text = type.vehicleDisplayName
            // An unknown passenger count or motor type leaves an empty text.
            amenitiesBinding.seatsValueText.text = type.maximumNumberOfPassengers?.toString() ?: ""
            amenitiesBinding.rangeValueText.text = type.motorType?.let {
                VehicleRangeFormatter.format(requireContext(), vehicle, it, UnitLocale.getLocale())
            } ?: ""
        }
        // Shown while verification is pending, and otherwise removed from the layout.
        pendingVerificationBinding.root.visibility =
            if (VerificationPendingHelper.isVerificationPending(registrationFlowHelper)) View.VISIBLE else View.GONE
        // The card row of either sheet (pricing or multi-day) shows the "CREDIT_CARD" argument.
        view.findViewById<View>(R.id.reserve_default_payment_card_view)?.let { DefaultPaymentCardBinding.bind(it) }?.let { paymentCard ->
            val card = arguments?.getParcelable<DetailsCreditCardData>("CREDIT_CARD")
            // With no "CREDIT_CARD" argument, the icon is chosen for a null card type and the text
            // says that no card is in use.
            paymentCard.defaultPaymentCardIcon.setImageResource(CalendarDialogHelper.CreditCardType.getCardIcon(card?.cardType))
            paymentCard.defaultPaymentCardText.text =
                card?.let { getString(R.string.credit_card_last_four, it.lastFourDigits) } ?: getString(R.string.no_credit_card_in_use)
        }
    }

    /**
     * These calls do nothing when the host activity is not a BaseActivity.
     */
    fun showProgress(messageId: Int) {
        (activity as? BaseActivity)?.showProgress(messageId)
    }

    fun hideProgress() {
        (activity as? BaseActivity)?.hideProgress()
    }

    /** Back to the home screen under the sheet. */
    fun dismissToMain() {
        dismiss()
    }
}
