/*
 * A bottom sheet that collects a new payment card and hands it to a CreditCardViewModel, then
 * closes once the card is added. onViewCreated builds the view model and its observer first, then
 * inflates the card entry view, which reads view model flags. The card view calls onSubmit, which
 * starts a progress indicator with a timeout and asks the view model to add the card. The view
 * model answers through viewState: progress, error toasts, Finish, or StartBrowser, which opens a
 * browser-switch activity through addCardLauncher. Both Finish and an OK result from that activity
 * end in finishWithResult, which dismisses the sheet and notifies the listener.
 */
package com.lordedex.massiv.fragment

import android.app.Activity
import android.content.Intent
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.activity.BraintreeBrowserSwitchActivity
import com.lordedex.massiv.bean.CreditCardInput
import com.lordedex.massiv.view.PaymentCardEntryView
import app.config.Toaster
import app.torretix.CreditCardViewModel
import app.factory.CreditCardViewModelFactory
import com.toyotaconnected.share.R
import ids.ViewIds
import androidx.lifecycle.ViewModelProvider

class AddCardBottomSheet : BottomSheetDialogFragment(), PaymentCardEntryView.PaymentCardViewSubmitListener {
    /**
     * Created in setupCardView and stays null until then.
     */
    private var paymentCardView: PaymentCardEntryView? = null
    /**
     * Assigned in setupViewModel, so setupViewModel must run before setupCardView and before any
     * submit.
     */
    private lateinit var paymentViewModel: CreditCardViewModel
    /**
     * Optional; when no listener is set, finishing only dismisses the sheet.
     */
    private var addCardListener: AddCardListener? = null

    /**
     * Registered as a property initializer, so it exists before the fragment starts, as the
     * Activity Result API requires; any result other than RESULT_OK leaves the sheet open.
     */
    private val addCardLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            finishWithResult()
        }
    }

    companion object {
        fun newInstance() = AddCardBottomSheet()
    }

    interface AddCardListener {
        fun onCardAdded()
    }

    /**
     * Progress is drawn by the host, so this does nothing unless the host is a BaseActivity.
     */
    private fun hideProgress() {
        val activity = activity
        if (activity is BaseActivity) {
            activity.hideProgress()
        }
    }

    private fun showProgress(progress: Int) {
        val activity = activity
        if (activity is BaseActivity) {
            activity.showProgress(progress)
        }
    }

    /**
     * The card layout is inflated against cardEntryParent only for layout params, with
     * attachToRoot false, and then added to cardContainer by hand.
     */
    private fun setupCardView() {
        val inflater = layoutInflater
        paymentCardView = inflater
            .inflate(
                R.layout.payment_billing_info_card,
                view?.findViewById(ViewIds.cardEntryParent),
                false
            ) as PaymentCardEntryView

        (view?.findViewById<FrameLayout>(ViewIds.cardContainer) as FrameLayout)
            .addView(paymentCardView)

        paymentCardView?.let { c ->
            if (!paymentViewModel.isShowOptionalFields) {
                c.hideOptionalFields()
            }
            c.setSubmitButtonAnalytic("registration_submit_credit_card_selected")
            c.setSubmitButtonListener(this)
            c.setSubmitButtonTitle(getString(R.string.payment_add_card))

            // A saved customer pre-fills the name and email so the user enters only card data.
            if (paymentViewModel.hasSavedCustomer()) {
                c.fillCustomerDetails(paymentViewModel.customer, paymentViewModel.customerEmail)
            }
        }

        (view?.findViewById<ImageView>(ViewIds.closeButton) as ImageView)
            .setOnClickListener {
                dismiss()
            }
    }

    /**
     * The view model is scoped to this fragment, so it survives configuration changes, and its
     * factory receives the host activity as a BaseActivity.
     */
    private fun setupViewModel() {
        activity?.application?.let { application ->
            val factory = CreditCardViewModelFactory(application, Lordedex.getInstance(), this.activity as BaseActivity)
            paymentViewModel = ViewModelProvider(this, factory)
                .get(CreditCardViewModel::class.java)
        }

        // Observing with viewLifecycleOwner drops this observer when the sheet's view is
        // destroyed.
        paymentViewModel.viewState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is CreditCardViewModel.ViewState.HideProgress -> hideProgress()
                is CreditCardViewModel.ViewState.ShowProgress -> showProgress(state.progressMessage)
                is CreditCardViewModel.ViewState.ShowError -> activity?.let {
                    Toaster.show(it, getString(state.errorMessage))
                }
                is CreditCardViewModel.ViewState.Finish -> finishWithResult()
                is CreditCardViewModel.ViewState.StartBrowser -> getContext()?.let {
                    // The browser-switch result comes back through addCardLauncher, which finishes
                    // only on RESULT_OK.
                    addCardLauncher.launch(
                        BraintreeBrowserSwitchActivity.newIntent(it, state.url))
                }
            }
        }
    }

    /**
     * The sheet is dismissed before the listener is told, so the listener runs with the sheet
     * already closing.
     */
    private fun finishWithResult() {
        dismiss()
        addCardListener?.let {
            it.onCardAdded()
        }
    }

    fun setAddCardListener(listener: AddCardListener) {
        addCardListener = listener
    }

    /**
     * If the timeout fires while the sheet is still resumed, the progress indicator is hidden and
     * an authentication error toast is shown; if the sheet is no longer resumed, nothing is shown.
     * The value in milliseconds comes from an integer resource.
     */
    override fun onSubmit(creditCardInput: CreditCardInput) {
        activity?.let { activity ->
            (activity as BaseActivity).showProgressWithTimeout(
                R.string.progress_message_adding_card,
                false,
                activity.resources.getInteger(R.integer.registration_add_card_timeout_milliseconds)
                    .toLong()
            ) {
                // Timed out
                if (isResumed) {
                    hideProgress()
                    Toaster.showResource(activity, R.string.card_authentication_exception)
                }
            }

            paymentViewModel.addCard(creditCardInput, activity)
        }
    }

    /**
     * Results that arrive through this callback go to the view model together with their request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity = requireActivity()
        paymentViewModel.handleActivityResult(activity, requestCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it is done in onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogThemeNoFloating)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Open the sheet fully expanded
        dialog.setOnShowListener {
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet = bottomSheetDialog.findViewById(com.jumio.dv.R.id.design_bottom_sheet) as FrameLayout?
            bottomSheet?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_payment_add_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (this.view?.findViewById<LinearLayout>(ViewIds.dismissArea) as LinearLayout).setOnClickListener {
            dismiss()
        }

        // Order matters: setupCardView reads paymentViewModel.
        setupViewModel()
        setupCardView()
    }
}
