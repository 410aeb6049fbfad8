/*
 * Lets the user enter a new phone number with a country picker, validates it on submit and reports
 * it to an EditPhoneListener. setupViews fills the validating list, records the selected country
 * and links the picker to the phone field before the superclass setup runs. The selected country
 * code is tracked on each country change and kept across instance state through a wrapping Bundle.
 * setPhoneNumber uses that code to fill the field, then opens the keyboard.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import app.binding.AccountEditPhoneCardBinding
import app.config.KeyboardHelper
import helpers.PhoneValidator
import com.toyotaconnected.share.R

class AccountVerificationEditPhoneCardView : ValidatingFormCardView {

    /**
     * Receives the actions of the edit phone card.
     */
    interface EditPhoneListener {
        /** Called with the entered phone number when it is submitted and valid  */
        fun onPhoneNumberSubmitted(phoneNumber: String)

        /** Called when the user taps the back button  */
        fun onEditPhoneClick()
    }

    /**
     * Country name code of the picker: read in setupViews, updated on each country change,
     * restored from saved state and used by setPhoneNumber.
     */
    private var countryNameCode: String? = null
    private val binding: AccountEditPhoneCardBinding
    private var listener: EditPhoneListener? = null

    /**
     * Filled in setupViews, so calling setupViews more than once adds the field again.
     */
    private val validatingViews: MutableList<ValidatingView> = ArrayList()

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding = AccountEditPhoneCardBinding.inflate(LayoutInflater.from(context), this, true)
    }

    override fun getDebouncingButton(): DebouncingButton {
        return binding.submitButton
    }

    override fun getValidatingViews(): List<ValidatingView> {
        return validatingViews
    }

    /**
     * Android calls onFinishInflate only when the view is inflated from XML. An instance built in
     * code never runs setupViews here.
     */
    public override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun setupViews() {
        // The phone field is added and the country recorded before super.setupViews, so the list
        // is already filled when the superclass setup runs.
        validatingViews.add(binding.phoneEditText)
        countryNameCode = binding.countryCodePicker.selectedCountryNameCode
        bindCountryPicker()
        super.setupViews()
        // With no listener set, tapping back does nothing because of the ?. call.
        binding.backButton.setOnClickListener { v: View? -> listener?.onEditPhoneClick() }
    }

    public override fun onRestoreInstanceState(state: Parcelable) {
        // Only a Bundle made by onSaveInstanceState is unpacked; any other state goes to the
        // superclass unchanged.
        if (state is Bundle) {
            countryNameCode = state.getString(COUNTRY_NAME_CODE_KEY)
            super.onRestoreInstanceState(state.getParcelable(INSTANCE_STATE_KEY))
            return
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    public override fun onSaveInstanceState(): Parcelable? {
        // Wraps the superclass state in a Bundle so the country code can travel with it under its
        // own key.
        val instanceState = super.onSaveInstanceState()
        val bundle = Bundle()
        bundle.putParcelable(INSTANCE_STATE_KEY, instanceState)
        bundle.putString(COUNTRY_NAME_CODE_KEY, countryNameCode)
        return bundle
    }

    /**
     * Sets a [EditPhoneListener].
     * @param listener the listener to be set.
     */
    fun setOnEditPhoneCardClickListener(listener: EditPhoneListener?) {
        this.listener = listener
        if (listener != null) {
            // The number is read from the picker at click time, so it includes the prefix of the
            // chosen country.
            getDebouncingButton().setOnClickListener { v: View? ->
                val newPhoneNumber = binding.countryCodePicker.fullNumberWithPlus
                if (PhoneValidator.isValidPhoneNumber(newPhoneNumber)) {
                    listener.onPhoneNumberSubmitted(newPhoneNumber)
                } else {
                    // An invalid number shows an error on the field and does not call the
                    // listener.
                    binding.phoneEditText.showError(resources.getString(R.string.phone_number_error))
                }
            }
        } else {
            // Clearing the listener also removes the submit click handler.
            getDebouncingButton().setOnClickListener(null)
        }
    }

    fun setPhoneNumber(phoneNumber: String) {
        PhoneValidator.setPhoneNumber(
            binding.countryCodePicker,
            binding.phoneEditText,
            phoneNumber,
            countryNameCode
        )
        // Opens the keyboard on the phone field once it has been filled.
        KeyboardHelper.showKeyboard(context, binding.phoneEditText)
    }

    fun bindCountryPicker() {
        // Registering the field lets the picker combine its country code with the typed number for
        // fullNumberWithPlus.
        binding.countryCodePicker.registerCarrierNumberEditText(binding.phoneEditText.textView)
        binding.countryCodePicker
            .setOnCountryChangeListener { 
                countryNameCode = binding.countryCodePicker.selectedCountryNameCode
            }
    }

    companion object {
        private const val INSTANCE_STATE_KEY = "com.toyotaconnected.share.InstanceState"
        private const val COUNTRY_NAME_CODE_KEY = "com.toyotaconnected.share.CountryNameCode"
    }
}
