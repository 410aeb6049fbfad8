/*
 * Shows a vehicle's multi-day rental packages as radio buttons in a bottom-sheet dialog, fetches
 * the final price for the chosen package, and reserves the vehicle for that many days. newInstance
 * writes the packages into the arguments, onCreate reads them back, and onCreateView binds several
 * sub-layouts onto one root view and sizes the scroll area. onViewCreated builds the package list
 * and wires the buttons. The selection state in selectedButton and meteringValue is written by
 * both populatePricingPackages and onPackageSelected and read by reserveVehicle. Reserving first
 * passes through a login check.
 */
package com.lordedex.massiv.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.multiday.MultiDayPricingPackage
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.activity.WebViewActivity
import com.lordedex.massiv.model.DetailsCreditCardData
import com.toyotaconnected.share.R

import app.config.AlertDialogHelper
import app.config.Analytics2
import app.config.ApiErrorMessageHelper
import app.config.LoginRequiredHelper
import app.binding.MultiDayDetailsBinding
import app.binding.PricingInfoBinding
import app.binding.ReservePaymentBinding
import app.binding.ShadowImagesBinding
import app.binding.VehiclePricingBinding
import app.binding.VehicleSpecsBinding

import animation.ViewAnimationHelper

class MultiDayDetailsFragment : VehicleDetailsSheet() {

  private lateinit var binding: MultiDayDetailsBinding
  private lateinit var multiDayDetailsBottomBinding: ReservePaymentBinding

  /**
   * Filled in onCreate from the "PRICING_PACKAGE" argument, so it must be set before
   * populatePricingPackages runs in onViewCreated.
   */
  private lateinit var pricingPackages: ArrayList<MultiDayPricingPackage>
  /**
   * The code keeps single selection itself: each new pick unchecks this button before recording
   * the new one.
   */
  private var selectedButton: RadioButton? = null
  /**
   * Number of days of the chosen package, taken from the radio button's tag. While it is null,
   * reserveVehicle makes no rental call.
   */
  private var meteringValue: Double? = null

  private val onPackageClickListener = View.OnClickListener { onPackageSelected(it) }
  private val onCancelClickListener = View.OnClickListener { onCancelClicked(it) }
  /**
   * Reached only through onReserveWithLogin, after the login helper invokes its callback.
   */
  private val onReserveClickListener2 = View.OnClickListener { reserveVehicle(it) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The arguments must contain this key, as newInstance guarantees. If the key is missing, the
    // cast of a null result to a non-null ArrayList throws.
    pricingPackages =
      arguments?.getParcelableArrayList<MultiDayPricingPackage>("PRICING_PACKAGE") as ArrayList<MultiDayPricingPackage>
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    super.onCreateView(inflater, container, savedInstanceState)
    binding = MultiDayDetailsBinding.inflate(inflater, container, false)
    // Every binding is bound to the same root view, so the reserve, pricing, specs, shadow and
    // info views must all be inside the inflated details layout.
    multiDayDetailsBottomBinding = ReservePaymentBinding.bind(binding!!.rootView)
    topBinding = VehiclePricingBinding.bind(binding!!.rootView)
    amenitiesBinding = VehicleSpecsBinding.bind(binding!!.rootView)
    shadowsBinding = ShadowImagesBinding.bind(binding!!.rootView)
    pendingVerificationBinding = PricingInfoBinding.bind(binding!!.rootView)


    val bsd = dialog as BottomSheetDialog
    val typedValue = TypedValue()
    // Reads a float resource, resolving references. The scroll container's height becomes screen
    // height times that fraction, for example 2000 px × 0.5 = 1000 px.
    requireContext()
      .resources
      .getValue(
        R.dimen.pricing_packages_scroll_container_screen_size_percentage, typedValue, true
      )
    val percentage = typedValue.float
    binding!!.scrollContainer.layoutParams.height = (requireContext().
      resources.displayMetrics.heightPixels * percentage).toInt()
    // The sheet is expanded only once the dialog is actually shown, because the sheet container
    // does not exist before then.
    bsd.setOnShowListener { p0 -> expandBottomSheet(p0) }

    return binding!!.rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    populatePricingPackages()

    binding!!.driverLicenseUpdateView.setActivity(activity as MainActivity)
    val agreementUrl = Lordedex.getInstance().settings.agreementPageUrl
    val ctx = context
    // The member agreement link is added only when the fragment has a context and the configured
    // URL is valid. Otherwise the text view keeps its layout content.
    if (ctx != null && URLUtil.isValidUrl(agreementUrl)) {
      val multiDayInfoMemberAgreementButton =
        getString(R.string.multi_day_info_member_agreement_button)
      val clickMemberAgreementBtn =
        SpannableString(multiDayInfoMemberAgreementButton)
      // The span runs from 0 to the string's length, so the whole label is clickable.
      clickMemberAgreementBtn.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
          Analytics2.logEvent(
            getString(R.string.multi_day_rental_member_agreement_selected),
            "button"
          )
          // The URL is read again from settings at click time rather than reusing the value
          // validated above.
          WebViewActivity.start(
            ctx,
            ctx.getString(R.string.member_agreement_title),
            Lordedex.getInstance().settings.agreementPageUrl
          )
        }
      }, 0, multiDayInfoMemberAgreementButton!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      val ssb = SpannableStringBuilder()
      ssb.append(clickMemberAgreementBtn)
      binding!!.multiDayMemberAgreementText.setText(ssb)
      // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpan.
      binding!!.multiDayMemberAgreementText.setMovementMethod(LinkMovementMethod.getInstance())
    }

    multiDayDetailsBottomBinding.cancelButton.setOnClickListener(onCancelClickListener)
    multiDayDetailsBottomBinding.reserveAndPayButton.setOnClickListener { view1: View ->
      onReserveWithLogin(
        view1
      )
    }
  }

  private fun expandBottomSheet(dialog: DialogInterface?) {
    // Looks up the Material sheet container inside the dialog, which BottomSheetBehavior needs to
    // control the sheet.
    val sheet = (dialog as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
    val behavior = BottomSheetBehavior.from(sheet)
    // Skipping the collapsed state means a swipe down hides the sheet instead of leaving it half
    // open.
    behavior.setSkipCollapsed(true)
    BottomSheetBehavior.from(sheet).setState(3)
    Analytics2.logEvent(
      getString(R.string.multi_day_rental_options_shown),
      "screen"
    )
  }

  private fun onPackageSelected(view: View) {
    val packageRadioButton = view as RadioButton
    // The tag holds the package's days as a Double, set in populatePricingPackages.
    meteringValue = packageRadioButton.tag as Double
    if (selectedButton != null) {
      selectedButton!!.isChecked = false
    }
    packageRadioButton.isChecked = true
    selectedButton = packageRadioButton
    multiDayDetailsBottomBinding.selectedPackageTitleText.text = packageRadioButton.text
    multiDayDetailsBottomBinding.selectedPackageTitleText.visibility = View.VISIBLE
    multiDayDetailsBottomBinding.includeTaxesText.visibility = View.VISIBLE
    // The old total is hidden until loadFinalPrice delivers the price for the new package.
    multiDayDetailsBottomBinding.selectedPriceTotalText.visibility = View.GONE
    loadFinalPrice(meteringValue!!)
  }

  private fun onReserveWithLogin(view: View) {
    val activity: FragmentActivity? = activity
    val loggedInCustomer = Lordedex.getInstance().getLoggedInCustomer()
    // If no customer is logged in or the fragment is detached, tapping reserve does nothing.
    if (loggedInCustomer != null && activity != null) {
      LoginRequiredHelper(this.profileTypeHelper, loggedInCustomer, registrationFlowHelper)
        .show(activity,
          true
        ) { onReserveClickListener2.onClick(view) }
    }
  }

  private fun reserveVehicle(view: View) {
    Analytics2.logEvent(
      getString(R.string.multi_day_rental_reserve_selected),
      "button"
    )
    showProgress(R.string.multi_day_reserve_vehicle_in_progress)

    val meter = meteringValue
    if (meter != null) {
      Carsharing.getInstance()
        .createMultiDayRental(
          this.vehicle,
          meter,
          { apiError ->
            hideProgress()
            // The error dialog is shown only while the fragment still has a context.
            context?.let {
              AlertDialogHelper.create(
                context,
                getString(R.string.error),
                ApiErrorMessageHelper.getErrorMessage(it, apiError, ApiErrorMessageHelper.Callback()),
                getString(R.string.ok)
              ).show()
            }
          },
          {
            // On success the sheet closes.
            dismiss()
            hideProgress()
          }
        )
    }
  }

  private fun onCancelClicked(view: View) {
    Analytics2.logEvent(
      getString(R.string.multi_day_rental_canceled_selected),
      "button"
    )
    dismiss()
  }

  private fun populatePricingPackages() {
    // Clearing first keeps repeated calls from adding duplicate package rows.
    binding.pricingPackageOptions.removeAllViews()
    for (mdpp in pricingPackages) {
      // layoutTop supplies only layout params (attachToRoot is false). The row is then added to
      // pricingPackageOptions.
      val pricingPackageView = layoutInflater.inflate(
        R.layout.pricing_package_item, topBinding.layoutTop, false
      )
      val packageRadioButton =
        pricingPackageView.findViewById<RadioButton>(R.id.tv_pricing_package_meter)
      val priceTextView =
        pricingPackageView.findViewById<TextView>(R.id.tv_pricing_package_amount)
      packageRadioButton.setOnClickListener(onPackageClickListener)
      // The label shows the days truncated to an Int, for example 3.0 becomes "3", while the tag
      // keeps the Double.
      packageRadioButton.text = getString(R.string.multi_day_package_days, mdpp.days.toInt())
      priceTextView.text = mdpp.priceDisplay
      packageRadioButton.tag = mdpp.days
      // Only the first package is auto-selected and priced, and only when nothing is selected yet.
      // For packages of 1, 3 and 7 days, the 1-day row is checked, meteringValue becomes 1.0, and
      // one price request is sent.
      if (selectedButton == null) {
        packageRadioButton.isChecked = true
        selectedButton = packageRadioButton
        multiDayDetailsBottomBinding.selectedPackageTitleText.text = packageRadioButton.text
        meteringValue = mdpp.days
        multiDayDetailsBottomBinding.selectedPackageTitleText.visibility = View.VISIBLE
        multiDayDetailsBottomBinding.includeTaxesText.visibility = View.VISIBLE
        loadFinalPrice(mdpp.days)
      }
      binding.pricingPackageOptions.addView(pricingPackageView)
    }
  }

  /**
   * Shows the spinner, then asks the API for the price of the given number of days. Failures go to
   * the inherited errorHandler.
   */
  private fun loadFinalPrice(meteringValue: Double) {
    multiDayDetailsBottomBinding.pricingProgressBar.visibility = View.VISIBLE
    Carsharing.getInstance()
      .getFinalMultiDayPrice(
        meteringValue, this.vehicle, errorHandler
      ) { responseData ->
        if (isActive) {
          multiDayDetailsBottomBinding.pricingProgressBar.visibility = View.GONE
          ViewAnimationHelper.animateChanges(multiDayDetailsBottomBinding.bottomLayout)
          val pt = responseData.price
          val selectedPriceTextView: TextView = multiDayDetailsBottomBinding.selectedPriceTotalText
          // A null price leaves the total text empty but still visible.
          selectedPriceTextView.text = pt?.amountDisplay
          selectedPriceTextView.visibility = View.VISIBLE
        }
      }
  }

  companion object {

    /**
     * Builds the fragment's argument bundle. The credit card is stored only when it is non-null,
     * and both lists are copied into ArrayLists so they can go into the Bundle.
     */
    fun newInstance(
      vehicle: Vehicle,
      creditCard: DetailsCreditCardData?,
      availableCreditCards: ArrayList<CreditCard>,
      pricingPackages: List<MultiDayPricingPackage>
    ): MultiDayDetailsFragment {
      val multiDayDetailsFragment = MultiDayDetailsFragment()
      val args = Bundle()
      if (creditCard != null) {
        args.putParcelable("CREDIT_CARD", creditCard)
      }
      args.putParcelable("VEHICLE", vehicle)
      // This key must match the one read in onCreate.
      args.putParcelableArrayList("PRICING_PACKAGE", ArrayList(pricingPackages))
      args.putParcelableArrayList("AVAILABLE_CREDIT_CARDS", ArrayList(availableCreditCards))

      multiDayDetailsFragment.arguments = args
      return multiDayDetailsFragment
    }
  }
}
