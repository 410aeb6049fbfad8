/*
 * Runs the registration step where the user enters a payment card and, when a membership fee
 * applies, sees that fee. It shares RegistrationViewModel3 with its parent fragment to move
 * registration forward, and it owns a RegistrationPaymentViewModel whose viewState LiveData drives
 * the screen: errors, toasts, analytics, loaded fees, the browser switch and completion.
 * onViewCreated restores any saved card-entry state, creates both models and selects the
 * carsharing product. The fee card and card-entry view are built only when a FeesLoaded state
 * arrives. Completion, whether reported by the model or signalled by an OK result from the
 * browser-switch activity, calls showCurrentStep on the shared model.
 */
package com.lordedex.massiv.fragment

import analytics.EventTracker
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import app.binding.PaymentBillingInfoCardBinding
import app.binding.PaymentMembershipFeeCardBinding
import app.binding.RegistrationPaymentStepBinding
import app.config.AppConfig
import app.config.Toaster
import app.torretix.RegistrationPaymentViewModel
import app.torretix.RegistrationViewModel3
import app.factory.CreditCardViewModelFactory
import app.factory.SharedRegistrationViewModelFactory
import com.lordedex.api.impl.responses.RegistrationFees
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.activity.BraintreeBrowserSwitchActivity
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.bean.CreditCardInput
import com.lordedex.massiv.view.PaymentCardEntryView
import com.toyotaconnected.share.R
import di.AnalyticsProvider

class RegistrationPaymentFragment : BaseAboutDialogFragment(),
    PaymentCardEntryView.PaymentCardViewSubmitListener {
    /**
     * Both card views are created in setupPaymentViews, so they stay null until the first
     * FeesLoaded state.
     */
    private var cardContainer: CardView? = null
    private var paymentCardEntryView: PaymentCardEntryView? = null
    /**
     * Holds card-entry state taken from savedInstanceState until the entry view exists; it is
     * applied once and then cleared.
     */
    private var pendingCardState: Parcelable? = null
    private lateinit var sharedRegistrationViewModel: RegistrationViewModel3
    private lateinit var registrationPaymentViewModel: RegistrationPaymentViewModel
    /**
     * This is true only when the fees have a non-empty displayFee and a fee above zero.
     */
    private var hasMembershipFee = false
    private lateinit var binding: RegistrationPaymentStepBinding

    /**
     * A result launcher has to be registered before the fragment is created, which is why it is
     * set up in a property initializer.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onActivityResult(result)
    }
    private var membershipFeeDisplay = ""

    private fun onActivityResult(result: ActivityResult) {
        // Only RESULT_OK completes registration; a cancelled or other result leaves the user on
        // this step.
        if (result.resultCode == Activity.RESULT_OK) {
            completeRegistration()
        }
    }

    private fun refreshView() {
        setupPaymentViews()
    }

    private fun observeViewModel() {
        // The view models are set only while an activity is attached; otherwise both lateinit
        // fields stay unset and the observe call below throws.
        activity?.let {
            val factory = SharedRegistrationViewModelFactory(it.application)
            // Scoping to the parent fragment gives this fragment the same instance the parent
            // holds; requireParentFragment throws if this fragment is not nested.
            sharedRegistrationViewModel = ViewModelProvider(
                requireParentFragment(),
                factory
            ).get(RegistrationViewModel3::class.java)
            // The host activity must be a BaseActivity, or this cast throws.
            val creditCardFactory = CreditCardViewModelFactory(it.application, Lordedex.getInstance(), it as BaseActivity)
            registrationPaymentViewModel =
                ViewModelProvider(this, creditCardFactory).get(RegistrationPaymentViewModel::class.java)

        }
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, which is
        // why this runs from onViewCreated.
        registrationPaymentViewModel.viewState.observe(viewLifecycleOwner) {
            handleViewState(it)
        }
    }

    private fun handleViewState(command: RegistrationPaymentViewModel.ViewState) {
        // ShowToast and ShowErrorToast are handled the same way; both toast the given string
        // resource.
        when (command) {
            is RegistrationPaymentViewModel.ViewState.ShowError -> showError(command.message)
            is RegistrationPaymentViewModel.ViewState.HideLoading -> hideProgress()
            is RegistrationPaymentViewModel.ViewState.ShowToast -> activity?.let {
                Toaster.showToast(
                    it,
                    getString(command.messageRes)
                )
            }
            is RegistrationPaymentViewModel.ViewState.ShowErrorToast -> activity?.let {
                Toaster.showToast(
                    it,
                    getString(command.messageRes)
                )
            }
            is RegistrationPaymentViewModel.ViewState.TrackEvent -> EventTracker.logEvent(
                getString(command.eventName),
                hashMapOf()
            )
            is RegistrationPaymentViewModel.ViewState.RegistrationComplete -> completeRegistration()
            is RegistrationPaymentViewModel.ViewState.FeesLoaded -> {
                // For example, fees with displayFee "25.00" and fee 25.0 set the text to "25.00"
                // and make hasMembershipFee true.
                membershipFeeDisplay = command.fees.displayFee ?: ""
                hasMembershipFee = isMembershipFeeRequired(command.fees)
                refreshView()
            }
            is RegistrationPaymentViewModel.ViewState.LaunchBrowser -> context?.let {
                activityResultLauncher.launch(
                    BraintreeBrowserSwitchActivity.newIntent(
                        it,
                        command.url
                    )
                )
            }
        }
    }

    private fun isMembershipFeeRequired(fees: RegistrationFees?): Boolean {
        // With null fees, displayFee.isNullOrEmpty() is true and the fee falls back to 0.0, so the
        // result is false; a displayFee with fee 0.0 also gives false.
        return !fees?.displayFee.isNullOrEmpty() && (fees?.fee ?: 0.0) > 0.0
    }

    private fun completeRegistration() {
        sharedRegistrationViewModel.showCurrentStep()
    }

    private fun setupPaymentViews() {
        val cardViewMembershipFeeBinding =
            PaymentMembershipFeeCardBinding.inflate(layoutInflater, binding.topCard, false)
        cardContainer = cardViewMembershipFeeBinding.root
        binding.topCard.addView(cardContainer)
        // Without a fee the top card is hidden with GONE, so it takes no layout space.
        if (hasMembershipFee) {
            binding.topCard.visibility = View.VISIBLE
            (cardContainer?.findViewById<View>(R.id.membership_fee) as TextView).text =
                membershipFeeDisplay
            cardViewMembershipFeeBinding.membershipDescriptionPaymentMethod.text =
                getString(R.string.membership_fee_payment_method, AppConfig.appName)
        } else {
            binding.topCard.visibility = View.GONE
        }
        val paymentCardBinding =
            PaymentBillingInfoCardBinding.inflate(layoutInflater, binding.bottomBottomCard, false)
        paymentCardEntryView = paymentCardBinding.root
        binding.bottomBottomCard.addView(paymentCardEntryView)
        paymentCardEntryView?.let {
            binding.bottomBottomCard.visibility = View.VISIBLE
            // When billing info is not required, the optional fields are hidden; otherwise the
            // default switch is locked.
            if (!registrationPaymentViewModel.isBillingInfoRequired()) {
                it.hideOptionalFields()
            } else {
                it.lockDefaultSwitch()
            }
            it.setSubmitButtonAnalytic("registration_submit_credit_card_selected")
            it.setSubmitButtonListener(this)
            it.setSubmitButtonTitle(getString(R.string.submit))
            // Known customer details are prefilled into the entry view.
            if (registrationPaymentViewModel.hasCustomer()) {
                it.fillCustomerDetails(
                    registrationPaymentViewModel.getCustomer(),
                    registrationPaymentViewModel.getCustomerEmail()
                )
            }
            // Saved state is applied last, after the listener, title and customer details have
            // been set.
            pendingCardState?.let { state -> it.onRestoreInstanceState(state) }
            pendingCardState = null
        }
    }

    override fun onSubmit(creditCardInput: CreditCardInput) {
        activity?.let {
            // The timeout comes from an integer resource in milliseconds; if loading is still
            // visible when it runs out, the progress is hidden and an authentication error toast
            // appears.
            showProgressWithTimeout(
                R.string.progress_message_adding_card,
                false,
                it.resources.getInteger(R.integer.registration_add_card_timeout_milliseconds)
                    .toLong()
            ) {
                if (isLoadingVisible()) {
                    hideProgress()
                    Toaster.showToast(it, R.string.card_authentication_exception)
                }
            }
            // The submission starts right after the progress is shown, and its outcome comes back
            // through viewState.
            registrationPaymentViewModel.submitCard(creditCardInput, it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.let {
            // Injection runs before the view is inflated.
            AnalyticsProvider.getInstance(it).builder()
                .module(it)
                .build()
                .inject(this)
        }
        binding = RegistrationPaymentStepBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // The toolbar hidden in onResume is shown again here, so it returns when this step leaves
        // the foreground.
        if (activity is MainActivity) {
            (activity as MainActivity?)?.showToolbar()
        }
    }

    override fun onResume() {
        super.onResume()
        // This relies on observeViewModel having run in onViewCreated, which happens before
        // onResume. When a driver's license is required, control goes straight back to the shared
        // model's current step.
        if (sharedRegistrationViewModel.isDriversLicenseRequired()) {
            sharedRegistrationViewModel.showCurrentStep()
        }
        if (activity is MainActivity) {
            (activity as MainActivity?)?.hideToolbar()
            setActionBarLogo(R.drawable.logo_small)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This stores null when the entry view was never built.
        outState.putParcelable("com.toyotaconnected.share.InstanceState", paymentCardEntryView?.onSaveInstanceState())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let {
            val paymentCardViewSavedState =
                it.getParcelable<Parcelable>("com.toyotaconnected.share.InstanceState")
            // Only a non-null saved state is kept, so an existing pending state is not cleared
            // here.
            if (paymentCardViewSavedState != null) {
                pendingCardState = paymentCardViewSavedState
            }
        }
        // The models have to be created here before selectProduct uses
        // registrationPaymentViewModel.
        observeViewModel()
        registrationPaymentViewModel.selectProduct(Service.Product.CARSHARING)
    }

    override fun getScreenName(): String {
        return TAG
    }

    companion object {
        /**
         * Doubles as the screen name returned by getScreenName.
         */
        val TAG = RegistrationPaymentFragment::class.java.simpleName

        fun newInstance(): RegistrationPaymentFragment {
            return RegistrationPaymentFragment()
        }
    }
}
