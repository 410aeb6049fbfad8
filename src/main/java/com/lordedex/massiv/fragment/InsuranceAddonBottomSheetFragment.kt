/*
 * Shows a bottom sheet where the user picks at most one insurance add-on for a rental and then
 * schedules it, or saves a changed choice for a rental that is already scheduled. The creator
 * passes the price estimate, vehicle, add-on list, current add-on, flags and currency affixes as
 * arguments through newInstance; onViewCreated reads them and fills the views. Taps in the list
 * flow through onAddOnSelected into updateSelectedAddOn and bindPriceLabels, which keep the
 * selection, status icon, button state and price rows in step. Pressing the button reports the
 * choice to the attached OnScheduledListener, asking first for terms acceptance when the add-on
 * requires it.
 */
package com.lordedex.massiv.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.api.impl.responses.addon.AddOn
import com.lordedex.massiv.adapter.AddOnAdapter
import com.lordedex.massiv.model.VehicleTypeInfo
import com.toyotaconnected.share.R
import app.binding.FragmentBinding
import app.binding.InsuranceSeatsBinding
import app.binding.RentalAddonSummaryFragmentDialogBinding
import app.config.AlertDialogHelper
import app.config.Analytics2
import config.setReserveText
import helpers.PriceFormatter
import com.squareup.picasso.Picasso
import app.webdialog.FullScreenQrDialog

private typealias OnAddOnSelected = (AddOn?) -> Unit

private typealias OnAddOnTermsClicked = (AddOn) -> Unit

class InsuranceAddonBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Callback for the chosen add-on: null means no add-on, otherwise a single-entry map from the
     * add-on to whether its mandatory terms were accepted.
     */
    interface OnScheduledListener {
        fun onScheduled(selections: Map<AddOn, Boolean>?)
    }

    /**
     * Lazy because a context only exists after attachment; the first read happens in
     * onViewCreated.
     */
    private val priceFormat by lazy {
        requireContext().getString(R.string.price_display_format)
    }

    private lateinit var binding: FragmentBinding
    private lateinit var insuranceAddonListBottomBinding: RentalAddonSummaryFragmentDialogBinding
    private lateinit var addonListAmenitiesBinding: InsuranceSeatsBinding
    private lateinit var insuranceAddonAdapter: AddOnAdapter
    private lateinit var onScheduledListener: OnScheduledListener
    private lateinit var vehicleTypeInfo: VehicleTypeInfo
    private lateinit var availableAddons: List<AddOn>
    /**
     * Fallback estimate text, used whenever the add-on's price carries no estimate of its own.
     */
    private var rentalEstimate = ""
    private var isRentalScheduled = false
    /**
     * The current choice; it can differ from initialAddOn as the user taps the list.
     */
    private var selectedAddOn: AddOn? = null
    /**
     * The add-on in effect when the sheet opened, compared against the current choice to decide
     * whether saving is allowed.
     */
    private var initialAddOn: AddOn? = null
    private var isBusinessProfileSelected = false
    private var currencyPrefix = ""
    private var currencySuffix = ""

    /**
     * Kept so onDismiss can close the terms prompt with the sheet; both of its buttons clear it.
     */
    private var termsDialog: AlertDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is checked first, then the parent fragment; with neither implementing
        // the listener, attaching fails at once.
        onScheduledListener = when {
            context is OnScheduledListener -> context
            parentFragment is OnScheduledListener -> parentFragment as OnScheduledListener
            else -> throw ClassCastException(
                "Caller must implement InsuranceAddonBottomSheetFragment.OnScheduledListener"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateDialog so the dialog is built with this theme.
        setStyle(STYLE_NORMAL, R.style.TransparentBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The bottom sheet container can only be found and expanded once the dialog is showing.
        dialog.setOnShowListener {
            onDialogShown(dialog, it)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is the root binding and the other two are its nested bindings, so all three are
        // ready before onViewCreated.
        binding = FragmentBinding.inflate(inflater, container, false)

        addonListAmenitiesBinding = binding.addonAmenities
        insuranceAddonListBottomBinding = binding.insuranceAddonListBottom
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs for every way the sheet closes, including the close button and dismiss() after
        // terms are accepted.
        Analytics2.trackEvent(getString(R.string.update_add_on_cancel_selected), "button")
        // Closes any open terms prompt so it does not outlive the sheet.
        termsDialog?.dismiss()
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments ?: throw IllegalArgumentException(
            "Fragment arguments must contain AvailableVehicleTypeDetail and addon list"
        )
        // A null estimate from newInstance becomes an empty string here.
        rentalEstimate = arguments.getString(EXTRA_RENTAL_ESTIMATE) ?: ""
        availableAddons = arguments.getParcelableArrayList(EXTRA_ADD_ONS)
            ?: emptyList()
        isRentalScheduled = arguments.getBoolean(EXTRA_IS_RENTAL_SCHEDULED, false)
        val addOn = arguments.getParcelable<AddOn>(EXTRA_ADD_ON)
        // The passed add-on is matched by id against the list, so the list's own instance is
        // preferred; for example, a passed add-on with id 7 resolves to the list entry with id 7
        // if there is one.
        val matchingAddOn = availableAddons.find { addOn?.id == it.id }
        // Must be set before updateSelectedAddOn, which compares the selection against it;
        // isRentalScheduled is likewise read first.
        initialAddOn = matchingAddOn ?: addOn
        updateSelectedAddOn((matchingAddOn ?: addOn)?.copy())
        vehicleTypeInfo = arguments.getParcelable(EXTRA_VEHICLE)
            ?: throw java.lang.IllegalArgumentException(
                "AvailableVehicleTypeDetail can't be null"
            )

        isBusinessProfileSelected = arguments.getBoolean(EXTRA_IS_BUSINESS_PROFILE_SELECTED, false)
        // Bundle.getString with a default also returns "" when newInstance stored a null affix.
        currencyPrefix = arguments.getString(KEY_CURRENCY_PREFIX, "")
        currencySuffix = arguments.getString(KEY_CURRENCY_SUFFIX, "")

        binding.addonList.layoutManager = LinearLayoutManager(requireContext())
        binding.addonList.setHasFixedSize(true)
        // The selected add-on's estimate without add-ons takes precedence over the passed
        // estimate.
        val rentalEstimateDisplay =
            selectedAddOn?.price?.rentalEstimateWithoutAddonsDisplay ?: rentalEstimate
        insuranceAddonListBottomBinding.rentalEstimateValue.text =
            PriceFormatter.formatPrice(rentalEstimateDisplay, priceFormat, currency_prefix = currencyPrefix, currency_suffix = currencySuffix)
        // For a new rental the button starts enabled; for a scheduled one it starts disabled, and
        // updateSelectedAddOn enables it once the choice changes.
        insuranceAddonListBottomBinding.scheduleButton.setEnabledWithAlpha(!isRentalScheduled)
        insuranceAddonListBottomBinding.scheduleButton.text = if(isRentalScheduled) {
            getString(R.string.btn_update_insurance_addons)
        } else {
            getString(R.string.schedule_button)
        }
        binding.closeButton.setOnClickListener(::onCancelClicked)
        // Business-profile styling and reserve text apply only when scheduling a new rental.
        if (!isRentalScheduled) {
            context?.run {
                insuranceAddonListBottomBinding.scheduleButton.background =
                    if (isBusinessProfileSelected) {
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.b2b_scheduled_rental_reserve_button_selector
                        )
                    } else {
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.scheduled_rental_reserve_button_selector
                        )
                    }
                insuranceAddonListBottomBinding.scheduleButton.setReserveText(
                    this,
                    R.string.b2b_schedule_with_business,
                    R.string.schedule_button,
                    true
                )
            }
        }
        insuranceAddonListBottomBinding.scheduleButton.setOnClickListener(::onScheduleClicked)
        // Runs after the estimate row is filled, because the no-add-on branch copies that row into
        // the total.
        bindPriceLabels(initialAddOn)
        bindVehicleInfo(vehicleTypeInfo)
        setupAdapter(availableAddons)
    }

    /**
     * Invoked by the adapter when the user picks an entry; a null add-on means none is chosen.
     */
    private val onAddOnSelected: OnAddOnSelected = { addOn ->
        updateSelectedAddOn(addOn)
        bindPriceLabels(addOn)
    }

    /**
     * Opens the add-on's terms page full screen if it has a URL; without one only the tap is
     * tracked.
     */
    private val onTermsClicked: OnAddOnTermsClicked = { addOn ->
        Analytics2.trackEventWithParams(
            getString(R.string.add_ons_terms_and_conditions_selected), "button",
            getString(R.string.key_addon_id), addOn.id.toString()
        )

        addOn.termsConditionUrl?.let {
            FullScreenQrDialog.show(
                fragmentManager = childFragmentManager,
                url = it,
                title = getString(R.string.lopd_url_2)
            ) {
                Analytics2.trackEvent(getString(R.string.add_ons_terms_and_conditions_shown), "screen")
            }
        }
    }

    private fun onDialogShown(dialog: Dialog, di: DialogInterface) {
        (dialog as BottomSheetDialog).findViewById<FrameLayout>(com.jumio.dv.R.id.design_bottom_sheet)?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
        }
        Analytics2.trackEvent(getString(R.string.add_ons_screen_shown), "screen")
    }

    /**
     * Three outcomes: no add-on reports null, a mandatory-terms add-on opens an accept prompt
     * first, and any other add-on reports a map with false; this method itself does not dismiss
     * the sheet.
     */
    private fun onScheduleClicked(view: View) {
        Analytics2.trackEvent(
            if (isRentalScheduled) {
                getString(R.string.update_add_on_save_selected)
            } else {
                getString(R.string.add_ons_schedule_selected)
            },
            "button"
        )
        val insuranceGroup = selectedAddOn
        if (insuranceGroup == null) {
            onScheduledListener.onScheduled(null)
        } else if (insuranceGroup.isTermsConditionsMandatory) {
            // The chosen add-on is captured in the button callbacks, so a later change of
            // selectedAddOn does not affect what the prompt reports.
            termsDialog = AlertDialogHelper.buildAlertDialog(
                requireContext(),
                getString(R.string.accept_terms_title),
                getString(R.string.accept_terms_message),
                getString(R.string.accept),
                { di, which -> onTermsAccepted(insuranceGroup, di, which) },
                getString(R.string.cancel),
                { di, which -> onTermsCancelled(insuranceGroup, di, which) }
            ).also {
                it.show()
                Analytics2.trackEvent(
                    getString(R.string.add_ons_terms_and_conditions_modal_shown), "screen"
                )
            }
        } else {
            onScheduledListener.onScheduled(mapOf(Pair(insuranceGroup, false)))
        }
    }

    /**
     * Fills the insurance, estimate and total rows for an add-on, or shows an empty insurance
     * price and the estimate as total when none is chosen.
     */
    private fun bindPriceLabels(addOn: AddOn?) {
        if (addOn != null) {
            insuranceAddonListBottomBinding.totalValue.text = addOn.price?.amountDisplay
            insuranceAddonListBottomBinding.insuranceValue.text =
                addOn.price?.addOnPriceDisplay ?: if (addOn.chargeType == AddOn.ChargeType.ADDON_CHARGE_TYPE_DISTANCE) {
                    addOn.rateDisplay
                } else {
                    addOn.price?.addOnPriceDisplay
                }
            val rentalEstimateDisplay =
                addOn.price?.rentalEstimateWithoutAddonsDisplay ?: rentalEstimate
            insuranceAddonListBottomBinding.rentalEstimateValue.text = PriceFormatter.formatPrice(
                rentalEstimateDisplay,
                priceFormat,
                currency_prefix = currencyPrefix,
                currency_suffix = currencySuffix
            )
            // The note row is shown only for distance-charged add-ons.
            insuranceAddonListBottomBinding.timeAndDbaNote.visibility =
                if (addOn.chargeType == AddOn.ChargeType.ADDON_CHARGE_TYPE_DISTANCE)
                    View.VISIBLE
                else
                    View.GONE
        } else {
            insuranceAddonListBottomBinding.insuranceValue.text =
                PriceFormatter.formatPrice(
                    null,
                    priceFormat,
                    currency_prefix = currencyPrefix,
                    currency_suffix = currencySuffix
                )
            // With no add-on, the total equals the estimate text already in its row.
            insuranceAddonListBottomBinding.totalValue.text = insuranceAddonListBottomBinding.rentalEstimateValue.text
            insuranceAddonListBottomBinding.timeAndDbaNote.visibility = View.GONE
        }
    }

    private fun onTermsAccepted(insuranceAddon: AddOn, @Suppress("UNUSED_PARAMETER") di: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
        Analytics2.trackEventWithParams(
            getString(R.string.add_ons_terms_and_conditions_accepted_selected), "button",
            getString(R.string.key_addon_id), insuranceAddon.id.toString()
        )
        // Acceptance is reported as true in the map, and only this path also closes the sheet.
        onScheduledListener.onScheduled(mapOf(Pair(insuranceAddon, true)))
        dismiss()

        termsDialog = null
    }

    private fun onTermsCancelled(insuranceAddon: AddOn, @Suppress("UNUSED_PARAMETER") di: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
        Analytics2.trackEventWithParams(
            getString(R.string.add_ons_terms_and_conditions_cancel_selected), "button",
            getString(R.string.key_addon_id), insuranceAddon.id.toString()
        )

        // Cancelling just records the event and drops the reference; the sheet and the selection
        // stay as they were.
        termsDialog = null
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun setupAdapter(availableAddOns: List<AddOn>) {
        // Yields -1 when nothing is selected or the selection's id is not in the list.
        val selectedPosition = availableAddOns.indexOfFirst { selectedAddOn?.id == it.id }
        insuranceAddonAdapter = AddOnAdapter(
            addOns = availableAddOns,
            selectedPosition = selectedPosition,
            addOnSelected = onAddOnSelected,
            tncSelected = onTermsClicked
        )
        binding.addonList.adapter = insuranceAddonAdapter
    }

    private fun bindVehicleInfo(info: VehicleTypeInfo) {
        // A null or empty image URL falls back to a bundled car silhouette.
        if (info.imageUrlString.isNullOrEmpty()) {
            Picasso.with(context)
                .load(R.drawable.car_silhouette)
                .into(binding.vehicleImage)
        } else {
            Picasso.with(context)
                .load(info.imageUrlString)
                .into(binding.vehicleImage)
        }

        binding.vehicleName.text = info.vehicleMake
        // Seat count is shown as plain digits, for example 5 becomes "5".
        addonListAmenitiesBinding.seatsAmount.text = info.maximumNumberOfPassengers.toString()
    }

    private fun updateSelectedAddOn(addOn: AddOn?) {
        selectedAddOn = addOn
        if (addOn == null) {
            addonListAmenitiesBinding.insuranceIcon.setImageResource(R.drawable.ico_insurance_unselected)
            addonListAmenitiesBinding.insuranceStatus.text =
                getString(R.string.attribute_available)
        } else {
            addonListAmenitiesBinding.insuranceIcon.setImageResource(R.drawable.ico_insurance_selected)
            addonListAmenitiesBinding.insuranceStatus.text = getString(R.string.attribute_added)
        }

        // For an already scheduled rental, saving is only possible once the selection differs from the initial one
        if (isRentalScheduled) {
            val previous = initialAddOn
            // Examples: initial none and a pick enables saving; initial id 3 and pick id 3
            // disables it; initial id 3 and no pick enables it, since 3 differs from null.
            val enabled = if (previous == null) {
                addOn != null
            } else {
                previous.id != addOn?.id
            }
            insuranceAddonListBottomBinding.scheduleButton.setEnabledWithAlpha(enabled)
        }
    }

    companion object {

        private const val EXTRA_RENTAL_ESTIMATE = "rental_estimate"
        private const val EXTRA_VEHICLE = "available_vehicle_type"
        private const val EXTRA_ADD_ONS = "available_insurance_addons"
        private const val EXTRA_ADD_ON = "selected_insurance_addon"
        private const val EXTRA_IS_RENTAL_SCHEDULED = "is_rental_scheduled"

        private const val EXTRA_IS_BUSINESS_PROFILE_SELECTED = "is_business_profile_selected"
        private const val KEY_CURRENCY_PREFIX = "currency_prefix"
        private const val KEY_CURRENCY_SUFFIX = "currency_suffix"

        /**
         * Packs every input into the arguments bundle that onViewCreated reads back;
         * vehicleTypeInfo is required there, and the rest have defaults.
         */
        fun newInstance(
            rentalEstimateDisplay: String?,
            vehicleTypeInfo: VehicleTypeInfo,
            availableAddOns: List<AddOn>,
            addOn: AddOn? = null,
            isRentalScheduled: Boolean = false,
            isBusinessProfileSelected: Boolean = false,
            currency_prefix: String? = null,
            currency_suffix: String? = null
        ): InsuranceAddonBottomSheetFragment {
            return InsuranceAddonBottomSheetFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString(EXTRA_RENTAL_ESTIMATE, rentalEstimateDisplay)
                        putParcelable(EXTRA_VEHICLE, vehicleTypeInfo)
                        // The list is copied into an ArrayList because the bundle stores
                        // parcelable lists in that type.
                        putParcelableArrayList(EXTRA_ADD_ONS, ArrayList(availableAddOns))
                        putBoolean(EXTRA_IS_RENTAL_SCHEDULED, isRentalScheduled)

                        // Left out when null, so onViewCreated reads null and starts with no
                        // add-on unless one from the list matches.
                        if (addOn != null) {
                            putParcelable(EXTRA_ADD_ON, addOn)
                        }

                        putBoolean(EXTRA_IS_BUSINESS_PROFILE_SELECTED, isBusinessProfileSelected)
                        putString(KEY_CURRENCY_PREFIX, currency_prefix)
                        putString(KEY_CURRENCY_SUFFIX, currency_suffix)
                    }
                }
        }
    }
}
