/*
 * Runs the sign-up's verification step. The customer enters the code sent to a contact, asks for
 * it again, or edits and submits a new phone number. The card's callbacks go to
 * VerificationViewModel, and its observed state moves the screen: progress, errors, the refreshed
 * contact, the button style again after a phone change, and, on Verified, the shared registration
 * view model's current step.
 */
package com.lordedex.massiv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.binding.AccountVerificationBinding
import app.factory.BookingViewModelFactory
import app.torretix.VerificationViewModel
import app.torretix.VerificationViewModel.VerificationState
import com.lordedex.massiv.view.AccountVerificationCardView
import com.lordedex.massiv.view.AccountVerificationEditPhoneCardView
import com.toyotaconnected.share.R

/**
 * The sign-up's phone verification: the code sent to the customer's phone (or e-mail), sending it
 * again, and changing the phone number it goes to.
 */
class AccountVerificationFragment : BaseRegistrationFragment(), AccountVerificationCardView.VerificationListener,
    AccountVerificationEditPhoneCardView.EditPhoneListener {

    private lateinit var binding: AccountVerificationBinding
    private lateinit var card: AccountVerificationCardView
    private lateinit var verificationViewModel: VerificationViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AccountVerificationBinding.inflate(inflater, container, false)
        // The card is built in code and placed into the layout's top card.
        card = AccountVerificationCardView(inflater.context)
        binding.topCard.addView(card)
        return binding.root
    }

    override fun setupViews() {
        // Scoped to this fragment, so the view model survives the view being recreated.
        verificationViewModel = ViewModelProvider(this, BookingViewModelFactory(requireActivity().application))[VerificationViewModel::class.java]
        card.setButtonClickListener(this)
        card.setOnEditPhoneCardClickListener(this)
        // Shows the contact known now, before any state arrives.
        showContact(verificationViewModel.getVerificationContact())
        // Observed with the view's lifecycle, so states stop arriving once the view is destroyed.
        verificationViewModel.getState().observe(viewLifecycleOwner) { state ->
            when (state) {
                is VerificationState.Loading -> showProgress(state.messageId)
                is VerificationState.Idle -> hideProgress()
                is VerificationState.Failed -> showError(state.error)
                is VerificationState.ContactInfo -> {
                    // A new contact means a code was sent to it, so the label, the shown phone and
                    // a message are all updated.
                    showContact(state.contactInfo)
                    showMessage(R.string.verification_code_sent)
                }
                is VerificationState.PhoneNumber -> {
                    // After a phone number update, the card shows the new number and goes back to
                    // its button style.
                    showContact(state.phoneNumber)
                    card.applyButtonStyle(requireContext())
                }
                is VerificationState.Verified -> sharedRegistrationViewModel.showCurrentStep()
            }
        }
    }

    /**
     * A null contact shows as an empty string in both the label and the displayed phone.
     */
    private fun showContact(contact: String?) {
        card.setConfirmCodeLabel(getString(R.string.verification_code_sent_to, contact.orEmpty()))
        card.setDisplayedPhone(contact.orEmpty())
    }

    override fun onEditPhone() {
        // Editing starts from the current contact, and the card switches to its text style for
        // input.
        card.setPhoneNumber(verificationViewModel.getVerificationContact().orEmpty())
        card.applyTextStyle(requireContext())
    }

    override fun onResendCode() {
        // The old digits are cleared so they are not submitted against the new code.
        card.clearCode()
        verificationViewModel.resendActivationCode()
    }

    override fun onSubmitCode(text: String) {
        verificationViewModel.verifyAccount(text)
    }

    override fun onPhoneNumberSubmitted(phoneNumber: String) {
        verificationViewModel.updatePhoneNumber(phoneNumber)
    }

    override fun onEditPhoneClick() {
        // Comes from the edit-phone card's listener and applies the same button style as a
        // successful phone update.
        card.applyButtonStyle(requireContext())
    }

    override fun getScreenName(): String = getString(R.string.registration_account_verification_screen_shown)

    companion object {
        // The class's simple name, for callers that tag this fragment.
        val TAG: String = AccountVerificationFragment::class.java.simpleName

        fun newInstance() = AccountVerificationFragment()
    }
}
