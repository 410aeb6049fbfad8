/*
 * A payment-card entry form that validates its fields through ValidatingFormCardView and hands a
 * filled CreditCardInput to a listener on submit. setupViews must run first: it builds the list of
 * validated fields, and configureBillingFields then picks the zip input and the extra billing
 * fields from the settings' payment provider. Each time the card number's validity changes, the
 * view redetects the card type and resets the type icon, the number's length limit and the CVV
 * rules. Field values are saved into a Bundle, with the parent state nested inside it, and
 * restored from that Bundle.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat

import com.hbb20.CountryCodePicker
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.adapter.CreditCardTagSpinnerAdapter
import com.lordedex.massiv.bean.CreditCardAddress
import com.lordedex.massiv.bean.CreditCardInput
import com.lordedex.massiv.bean.CreditCardOwner
import com.toyotaconnected.share.R

import app.config.AppConfig
import app.config.Analytics2
import app.config.CalendarDialogHelper as CreditCardUtils
import app.config.FeatureFlags
import helpers.PhoneValidator

import java.util.ArrayList
import java.util.Arrays

import validation.CvvLengthValidator
import validation.CvvValidator
import validation.RegexValidator
import validation.Validator

import formatter.TextWatcherHelper

class PaymentCardEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ValidatingFormCardView(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Makes one (display name, icon resource) pair per CardTag, in enum declaration order, so
         * spinner positions follow that order; setupViews calls it for the adapter and again on
         * every selection.
         */
        private fun buildTagItems(context: Context):List<Pair<String,Int>> {
            val result = mutableListOf<Pair<String,Int>>()
            for(tag in CreditCard.CardTag.values().iterator())
                result.add(Pair(CreditCardUtils.getCardTagName(context, tag), CreditCardUtils.getCardTagIcon(tag)))
            return result
        }
    }

    /**
     * Set only in configureBillingFields to either the 3DS zip input or the Stripe zip input, so
     * reading it before setupViews throws UninitializedPropertyAccessException.
     */
    private lateinit var cardBillingZipCodeView: ValidatingEditText

    private var submitListener: PaymentCardViewSubmitListener? = null

    /**
     * Replaced in setupViews with the five card fields, then extended by configureBillingFields;
     * getValidatingViews returns this same list.
     */
    private var validatingViewList = ArrayList<ValidatingEditText>()

    /**
     * These getters call findViewById on every access instead of caching, and a missing id fails
     * when the non-null property is read.
     */
    private val cardInfoView: TextView get() = findViewById(R.id.tv_card_info)
    private val cardNumberView: ValidatingEditText get() = findViewById(R.id.et_card_number)
    private val cardFirstNameView: ValidatingEditText get() = findViewById(R.id.et_card_first_name)
    private val cardLastNameView: ValidatingEditText get() = findViewById(R.id.et_card_last_name)
    private val cardExpirationDateView: ValidatingEditText get() = findViewById(R.id.et_card_expiration)
    private val cardCvvView: ValidatingEditText get() = findViewById(R.id.et_card_cvv)
    private val cardAddressView: ValidatingEditText get() = findViewById(R.id.et_card_address)
    private val cardCityView: ValidatingEditText get() = findViewById(R.id.et_card_city)
    private val cardStateView: ValidatingEditText get() = findViewById(R.id.et_card_state)
    private val card3dsZipCodeInputView: ValidatingEditText get() = findViewById(R.id.et_card_billing_zipcode_3ds)
    private val cardZipCodeInputView: ValidatingEditText get() = findViewById(R.id.et_card_billing_zipcode_stripe)
    private val cardBillingPhoneNumberView: ValidatingEditText get() = findViewById(R.id.card_phone_number)
    private val countryCodePickerView: CountryCodePicker get() = findViewById(R.id.card_country_code_picker)
    private val cardTagSpinner: AppCompatSpinner get() = findViewById(R.id.card_tag_spinner)
    private val cardDefaultSwitch: SwitchCompat get() = findViewById(R.id.card_default_switch)
    private val cardTypeImageView: AppCompatImageView get() = findViewById(R.id.iv_card_type)
    private val cardSuccessImageView: ImageView get() = findViewById(R.id.iv_card_success)
    private val submitButton: DebouncingButton get() = findViewById(R.id.button_billing_submit)

    /**
     * Called only from onSubmitClicked, with values read straight from the fields at click time.
     */
    interface PaymentCardViewSubmitListener {
        fun onSubmit(cardInput: CreditCardInput)
    }

    /**
     * Locks the switch on before hiding it, so the submitted setDefault is always true once this
     * has run.
     */
    fun hideOptionalFields() {
        lockDefaultSwitch()
        cardDefaultSwitch.visibility = View.GONE
        cardTagSpinner.visibility = View.GONE
    }

    fun setSubmitButtonAnalytic(analytic: String?){
        submitButton.setAnalytic(analytic)
    }

    fun setSubmitButtonListener(onPaymentCardViewSubmitListener: PaymentCardViewSubmitListener) {
        submitListener = onPaymentCardViewSubmitListener
    }

    fun setSubmitButtonTitle(title: String) {
        submitButton.text = title
    }

    /**
     * A null customer sets null names and passes a null phone number to PhoneValidator.
     */
    fun fillCustomerDetails(customer: Customer?, registeredPhoneCountryCode: String?) {
        val firstName = customer?.firstName
        val lastName = customer?.lastName

        cardFirstNameView.setText(firstName)
        cardLastNameView.setText(lastName)

        // Formatting and the country-code choice are left to PhoneValidator, which writes into
        // both the picker and the phone field.
        PhoneValidator.setPhoneNumber(countryCodePickerView,cardBillingPhoneNumberView,customer?.phoneNumber, registeredPhoneCountryCode)
    }

    fun lockDefaultSwitch() {
        cardDefaultSwitch.isChecked = true
        cardDefaultSwitch.isEnabled = false
    }

    /**
     * Holds the provider-specific set only after setupViews; before that it is an empty list.
     */
    override fun getValidatingViews(): ArrayList<ValidatingEditText> = validatingViewList

    /**
     * Runs the parent's handling first, then reacts only to the card number field; other fields
     * need no extra work here.
     */
    override fun onValidatingViewChanged(validatingView: ValidatingView, isValid: Boolean) {
        super.onValidatingViewChanged(validatingView, isValid)
        if (validatingView === cardNumberView) {
            // Spaces are stripped before type detection, e.g. "4111 1111 1111 1111" becomes
            // "4111111111111111".
            val cardNumber = Regex(" ").replace(cardNumberView.getText(), "")
            val cardType = CreditCardUtils.CreditCardType.getCreditCardType(cardNumber)
            val cardImage: Int = cardType.drawableId
            cardTypeImageView.setImageResource(cardImage)
            if (isValid) {
                cardSuccessImageView.visibility = VISIBLE
            } else {
                cardSuccessImageView.visibility = INVISIBLE
            }
            // The extra three characters leave room for separator spaces, so a type with maxLength
            // 16 allows 19 characters.
            cardNumberView.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(cardType.maxLength + 3))
            // CVV rules are rebuilt from the detected type's cvvMaxLength, so the allowed CVV
            // length follows the card number as it is typed.
            cardCvvView.setValidators(
                Arrays.asList<Validator>(
                    RegexValidator(
                        "\\d+",
                        context.getString(R.string.registration_error_card_cvv)
                    ),
                    CvvLengthValidator(context, cardType.cvvMaxLength),
                    CvvValidator(context, cardType.cvvMaxLength)
                )
            )
        }
    }

    override fun getDebouncingButton(): DebouncingButton = submitButton

    /**
     * Maps the selected spinner pair back to a CardTag by its display name, with a null name
     * passed as an empty string, then collects every field's text into the owner, address and
     * input objects.
     */
    private fun onSubmitClicked(view: View) {
        if (submitListener != null) {
            val cardTag: CreditCard.CardTag
            val selectedTag = cardTagSpinner.selectedItem as Pair<String?, Int?>
            cardTag = CreditCardUtils.getCardTag(context, selectedTag.first ?: "")

            val setDefault = cardDefaultSwitch.isChecked
            if (submitListener != null) {
                val cardNumber: String = cardNumberView.getText()
                val cardFirstName: String = cardFirstNameView.getText()
                val cardLastName: String = cardLastNameView.getText()
                val cardOwner = CreditCardOwner(cardFirstName, cardLastName, cardBillingPhoneNumberView.getText())
                val cardExpirationDate: String = cardExpirationDateView.getText()
                val cardCvv: String = cardCvvView.getText()
                val cardAddress: String? = cardAddressView.getText()
                // Reads whichever zip input configureBillingFields chose for the current payment
                // provider.
                val cardZipcode: String = cardBillingZipCodeView.getText()
                val cardCity: String? = cardCityView.getText()
                val cardState: String? = cardStateView.getText()

                val cardBillingAddress = CreditCardAddress(cardAddress, cardCity, cardZipcode, cardState)
                val cardInput = CreditCardInput(cardNumber, cardOwner, cardExpirationDate, cardCvv, cardBillingAddress, cardTag, setDefault)

                submitListener?.onSubmit(cardInput)
            }
        }
    }

    /**
     * Order matters: the list must exist before configureBillingFields appends to it, and that
     * call must come before cardBillingZipCodeView is read in the IME branches below.
     */
    override fun setupViews() {
        isSaveEnabled = true

        val settings = Lordedex.getInstance().settings

        validatingViewList = ArrayList(listOf(cardNumberView, cardFirstNameView, cardLastNameView, cardExpirationDateView, cardCvvView))

        configureBillingFields(settings)

        submitButton.setOnClickListener(View.OnClickListener { view -> onSubmitClicked(view) })

        cardNumberView.editText.addTextChangedListener(TextWatcherHelper(cardNumberView.editText))
        // When a zip is required, the CVV key moves to the next field; the Done action then goes
        // to the zip field, or setSubmitFormOnActionDone(false) is called when multiple cards are
        // supported.
        if (AppConfig.creditCardZipRequired) {
            cardCvvView.setImeOptions(EditorInfo.IME_ACTION_NEXT)
            if(Lordedex.getInstance().settings.supportForMultiplePaymentCards){              // When PostalCode is Required and multiplePaymentCards are available
                setSubmitFormOnActionDone(false)
            }else {                                                                          // When PostalCode is Required and multiplePaymentCards are not available
                cardBillingZipCodeView.setImeOptions(EditorInfo.IME_ACTION_DONE)
            }
        } else{
            // For a provider that is neither Stripe nor Braintree, the zip was added in
            // configureBillingFields and is removed here; for Braintree it was never added, so the
            // remove has no effect.
            if(Settings.PaymentProvider.STRIPE != settings.paymentProvider){                   // PostalCode is only validated for Stripe
                validatingViewList.remove(cardBillingZipCodeView)
            }
            if(Lordedex.getInstance().settings.supportForMultiplePaymentCards) {              // When PostalCode is not Required and multiplePaymentCards are Available
                setSubmitFormOnActionDone(false)
            }else{                                                                            // When PostalCode is not Required and multiplePaymentCards are not available
                // With no zip required and a single card, Done on the CVV field ends the form.
                cardCvvView.setImeOptions(EditorInfo.IME_ACTION_DONE)
            }
        }

        val context: Context = context
        val itemList = buildTagItems(context)

        // The adapter items are the same (name, icon) pairs that onSubmitClicked casts
        // selectedItem back to.
        val adapter: ArrayAdapter<Pair<String, Int>> = CreditCardTagSpinnerAdapter(context, itemList)
        adapter.setDropDownViewResource(R.layout.credit_card_tag_spinner_dropdown_item)
        cardTagSpinner.adapter = adapter
        // Each selection logs an analytics event whose name comes from a string resource.
        cardTagSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                val itemString = buildTagItems(context)[position].toString()
                println(itemString)
                Analytics2.logEvent(getContext().getString(R.string.payments_tag_credit_card_selected), "button")
            }
            override fun onNothingSelected(parentView: AdapterView<*>?) {
                // No Implement.
            }
        })

        // The helper text is set under the expiration field's input layout rather than on the
        // field itself.
        cardExpirationDateView.editTextInputLayout.setHelperText(getContext().getString(R.string.payment_method_date))
        // The parent's setup runs last, after the validated list and the billing fields are final.
        super.setupViews()
    }

    /**
     * Accepts the Bundle built by onSaveInstanceState; the parent gets back the state nested under
     * the InstanceState key, and any other Parcelable goes to the parent as it is.
     */
    public override fun onRestoreInstanceState(state: Parcelable) {
        if (state is Bundle) {
            cardFirstNameView.setText(state.getString("com.toyotaconnected.share.CardFirstName"))
            cardLastNameView.setText(state.getString("com.toyotaconnected.share.CardLastName"))
            cardNumberView.setText(state.getString("com.toyotaconnected.share.CardNumber"))
            cardExpirationDateView.setText(state.getString("com.toyotaconnected.share.CardExpiration"))
            cardCvvView.setText(state.getString("com.toyotaconnected.share.CardCVV"))
            cardAddressView.setText(state.getString("com.toyotaconnected.share.CardAddress"))
            cardBillingZipCodeView.setText(state.getString("com.toyotaconnected.share.CardZipcode"))
            cardCityView.setText(state.getString("com.toyotaconnected.share.CardCity"))
            val cardTagStringValue = state.getString("com.toyotaconnected.share.CardTagSpinner")
            val cardTagSpinnerAdapter = cardTagSpinner.adapter as ArrayAdapter<CharSequence?>
            // Finds the saved spinner value's position in the adapter, then selects that position.
            val position: Int = cardTagSpinnerAdapter.getPosition(cardTagStringValue)
            cardTagSpinner.setSelection(position)
            cardDefaultSwitch.isChecked = state.getBoolean("com.toyotaconnected.share.CardDefaultSwitch")
            cardStateView.setText(state.getString("com.toyotaconnected.share.CardState"))
            super.onRestoreInstanceState(state.getParcelable<Parcelable>("com.toyotaconnected.share.InstanceState"))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Wraps the parent state inside this Bundle under a key, so the keys here must match those
     * read in onRestoreInstanceState.
     */
    public override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val bundle = Bundle()
        bundle.putString("com.toyotaconnected.share.CardFirstName", cardFirstNameView.getText())
        bundle.putString("com.toyotaconnected.share.CardLastName", cardLastNameView.getText())
        bundle.putString("com.toyotaconnected.share.CardNumber", cardNumberView.getText())
        bundle.putString("com.toyotaconnected.share.CardExpiration", cardExpirationDateView.getText())
        bundle.putString("com.toyotaconnected.share.CardCVV", cardCvvView.getText())
        bundle.putString("com.toyotaconnected.share.CardAddress", cardAddressView.getText())
        bundle.putString("com.toyotaconnected.share.CardZipcode", cardBillingZipCodeView.getText())
        bundle.putString("com.toyotaconnected.share.CardCity", cardCityView.getText())
        bundle.putString("com.toyotaconnected.share.CardTagSpinner", cardTagSpinner.selectedItem.toString())
        bundle.putBoolean("com.toyotaconnected.share.CardDefaultSwitch", cardDefaultSwitch.isChecked)
        bundle.putString("com.toyotaconnected.share.CardLastName", cardLastNameView.getText())
        bundle.putString("com.toyotaconnected.share.CardState", cardStateView.getText())
        bundle.putParcelable("com.toyotaconnected.share.InstanceState", superState)
        return bundle
    }

    /**
     * The spinner goes back to the first tag and the success icon is hidden, but the default
     * switch keeps its current state.
     */
    fun clearFields() {
        cardNumberView.clear()
        cardFirstNameView.clear()
        cardLastNameView.clear()
        cardExpirationDateView.clear()
        cardCvvView.clear()
        cardAddressView.clear()
        cardBillingZipCodeView.clear()
        cardCityView.clear()
        cardTagSpinner.setSelection(0)
        cardSuccessImageView.visibility = INVISIBLE
        cardStateView.clear()
    }

    /**
     * This method sets the billing address layout based on the data collected from settings call.
     */
    private fun configureBillingFields(settings: Settings) {
        val currentMarket = Lordedex.getInstance().getCurrentMarketIfAvailable()
        val currencyPrefix = currentMarket?.let {
            it.currencyPrefix
        } ?: settings.currencyPrefix ?: ""
        val currencySuffix = currentMarket?.let {
            it.currencySuffix
        } ?: settings.currencySuffix ?: ""
        // The 3DS verification amount is formatted with these affixes and shown in the card info
        // text.
        val verificationAmount = FeatureFlags.formatPrice(settings.threeDsVerificationAmount, context.getString(R.string.price_display_format),currencyPrefix = currencyPrefix,currencySuffix = currencySuffix)
        cardInfoView.text = context.getString(R.string.payment_card_info_text2,verificationAmount)

        // Braintree shows the 3DS zip input and the phone fields, and validates the phone field
        // but not the zip, address, city or state.
        if(settings.paymentProvider === Settings.PaymentProvider.BRAINTREE) {
            cardCityView.setImeOptions(EditorInfo.IME_ACTION_DONE)
            card3dsZipCodeInputView.visibility = VISIBLE
            cardZipCodeInputView.visibility = GONE
            cardBillingZipCodeView = card3dsZipCodeInputView
            countryCodePickerView.visibility = VISIBLE
            cardBillingPhoneNumberView.visibility = VISIBLE
            validatingViewList.add(cardBillingPhoneNumberView)
        } else {
            card3dsZipCodeInputView.visibility = GONE
            cardZipCodeInputView.visibility = VISIBLE
            cardBillingZipCodeView = cardZipCodeInputView
            countryCodePickerView.visibility = GONE
            cardBillingPhoneNumberView.visibility = GONE
            cardStateView.visibility = VISIBLE
            validatingViewList.add(cardBillingZipCodeView)
            validatingViewList.add(cardAddressView)
            validatingViewList.add(cardCityView)
            validatingViewList.add(cardStateView)
        }
    }
}
