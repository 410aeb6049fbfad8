/*
 * Shows a verification-code card together with an embedded phone card, and forwards its button
 * clicks to a VerificationListener. Validation and the debounced submit button are handed to the
 * ValidatingFormCardView superclass through the two overrides. setupViews runs in init after the
 * binding is inflated, and the two style methods run transitions between the pin and phone cards.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.AccountVerificationCardBinding
import app.config.FragmentTransitions

class AccountVerificationCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ValidatingFormCardView(context, attrs, defStyleAttr) {

    /**
     * Receives the clicks on the card's buttons.
     */
    interface VerificationListener {
        fun onEditPhone()

        fun onResendCode()

        fun onSubmitCode(text: String)

    }

    /**
     * Inflated and attached to this view; it is declared before init, so it already exists when
     * setupViews runs.
     */
    private val binding: AccountVerificationCardBinding = AccountVerificationCardBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    init {
        setupViews()
    }

    fun applyTextStyle(context: Context) {
        // Passes both cards to the forward transition; applyButtonStyle passes the same pair to
        // the back transition.
        FragmentTransitions.transitionForward(context, binding.pinCardView, binding.phoneCardView)
    }

    fun applyButtonStyle(context: Context) {
        FragmentTransitions.transitionBack(context, binding.pinCardView, binding.phoneCardView)
    }

    fun setResendVisibility(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        binding.editPhoneNumberButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun getDebouncingButton(): DebouncingButton {
        return binding.submitCodeButton
    }

    override fun getValidatingViews(): List<ValidatingView> {
        return listOf<ValidatingView>(binding.verificationCodeInput)
    }

    /**
     * Passing null removes the click handlers of the edit-phone and resend buttons. The clear
     * button is wired in either case and empties the code input.
     */
    fun setButtonClickListener(listener: VerificationListener?) {
        if (listener != null) {
            binding.editPhoneNumberButton.setOnClickListener { view: View? ->
                listener.onResendCode()
            }
            binding.resendCodeButton.setOnClickListener { view: View? -> listener.onEditPhone() }
            // Submit reads the code text at click time, not when the listener is set.
            binding.submitCodeButton.setOnClickListener { view: View? ->
                listener.onSubmitCode(
                    binding.verificationCodeInput.getText()
                )
            }
        } else {
            binding.editPhoneNumberButton.setOnClickListener(null as OnClickListener?)
            binding.resendCodeButton.setOnClickListener(null as OnClickListener?)
        }
        binding.clearVerificationCodeButton.setOnClickListener { view: View? ->
            clearCode()
        }
    }

    fun setConfirmCodeLabel(text: String) {
        binding.confirmCodeText.setText(text)
    }

    fun setOnEditPhoneCardClickListener(listener: AccountVerificationEditPhoneCardView.EditPhoneListener) {
        // Delegates to the embedded phone card, whose submit and back actions go to this listener.
        binding.phoneCardView.setOnEditPhoneCardClickListener(listener)
    }

    fun setPhoneNumber(phoneNumber: String) {
        binding.phoneCardView.setPhoneNumber(phoneNumber)
    }

    fun setDisplayedPhone(phoneNumber: String) {
        binding.notReceivedText.setText(phoneNumber)
    }

    fun clearCode() {
        binding.verificationCodeInput.editText.text.clear()
    }
}
