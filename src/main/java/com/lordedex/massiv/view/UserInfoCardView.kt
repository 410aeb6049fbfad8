/*
 * A registration form card that collects name, email, phone, password, agreement checkboxes and an
 * optional membership number. It validates these through the ValidatingFormCardView base, and a
 * tap on sign-up checks phone and membership number before handing a filled request builder to a
 * RegistrationStepListener. setupViews registers the fields in validatingViews, which
 * setOnUserIsTypingListener later walks to route focus changes to the TypingListener.
 * setPassWordRules makes this view the listener of the password field's PasswordValidator, whose
 * callbacks drive the requirement hints and show or hide their card. Click and country-change
 * listeners are bound on attach and cleared on detach.
 */
package com.lordedex.massiv.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.LatLng
import com.hbb20.CountryCodePicker
import com.lordedex.api.impl.requests.PrivacyAgreementRequest
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.RegistrationMembershipAgreementActivity
import com.lordedex.massiv.validation.PasswordRules
import com.toyotaconnected.share.R
import helpers.AgreementTextHelper
import helpers.MembershipNumberValidator
import helpers.PhoneValidator
import validators.PasswordValidator

class UserInfoCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ValidatingFormCardView(context, attrs, defStyleAttr), PasswordValidator.Listener, View.OnFocusChangeListener,
    ValidatingView.ValidatingEditTextFocusChangeListener {

    private var typingListener: TypingListener? = null
    /**
     * Filled by setupViews in a fixed order and handed out as-is by getValidatingViews.
     */
    private var validatingViews: MutableList<ValidatingView> = ArrayList()
    private var registrationStepListener: RegistrationStepListener? = null
    /**
     * Maps each registered edit text to whether it is a password field. onFocusChange reads it,
     * and an unknown view counts as false.
     */
    private val editTextFocusStates: MutableMap<EditText, Boolean> = mutableMapOf()
    /**
     * Null until setPassWordRules runs, and while null every requirement callback returns at once.
     */
    private var passwordRules: PasswordRules? = null
    /**
     * Sent with the sign-up request. It is replaced, not merged, by each setPrivacyPolicyDocuments
     * call.
     */
    private var privacyPolicyDocuments: List<PrivacyPolicyDocument> = mutableListOf()

    /**
     * Walks validatingViews, so it must run after setupViews; called earlier it
     * registers nothing. Each call rebuilds the field-to-password map from scratch.
     */
    fun setOnUserIsTypingListener(listener: TypingListener?) {
        this.typingListener = listener
        editTextFocusStates.clear()

        for (validatingView in validatingViews) {
            if (validatingView is ValidatingEditText) {
                val validatingTextView: ValidatingEditText = validatingView
                val editText = validatingTextView.editText
                // Password fields get this view as a plain focus listener, so onFocusChange must
                // look the flag up in the map. Other fields go through the validating wrapper,
                // whose callback reads isPasswordField directly.
                if (validatingTextView.isPasswordField) {
                    editText.onFocusChangeListener = this
                } else {
                    validatingView.setOnValidatingEditTextFocusChangeListener(this)
                }
                editTextFocusStates[editText] = validatingTextView.isPasswordField
            }
        }
    }

    /**
     * Reports only on gaining focus. For example, focusing the password field reports true, and
     * losing focus reports nothing.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            typingListener?.onTypingChanged(editTextFocusStates[v] ?: false)
        }
    }

    /**
     * The base handling runs first. The password flag is then reported on both gaining and losing
     * focus, since hasFocus is not checked here.
     */
    override fun onValidatingFocusChanged(validatingView: ValidatingView, hasFocus: Boolean) {
        super.onValidatingFocusChanged(validatingView, hasFocus)
        if (validatingView is ValidatingEditText) {
            typingListener?.onTypingChanged(validatingView.isPasswordField)
        }
    }

    fun setOnRegistrationUserInfoStepFragmentListener(listener: RegistrationStepListener?) {
        registrationStepListener = listener
    }

    override fun getDebouncingButton(): DebouncingButton {
        return findViewById(R.id.registration_sign_up_button)
    }

    override fun getValidatingViews(): MutableList<ValidatingView> {
        return validatingViews
    }

    /**
     * The add order fixes the order of validatingViews: five text fields, the two agreement
     * checkboxes, then the membership number field.
     */
    override fun setupViews() {
        val firstName = findViewById<ValidatingEditText>(R.id.first_name)
        validatingViews.add(firstName)

        val lastName = findViewById<ValidatingEditText>(R.id.last_name)
        validatingViews.add(lastName)

        val email = findViewById<ValidatingEditText>(R.id.email)
        validatingViews.add(email)

        val phone = findViewById<ValidatingEditText>(R.id.phone)
        validatingViews.add(phone)

        val password = findViewById<ValidatingEditText>(R.id.password)
        validatingViews.add(password)

        // The following validatingViews should use ValidatingCheckBox vs a ValidatingEditText
        val memberAgreement = findViewById<ValidatingCheckbox>(R.id.accept_member_agreement)
        validatingViews.add(memberAgreement)

        val marketAgreement = findViewById<ValidatingCheckbox>(R.id.market_accept_member_agreement)
        validatingViews.add(marketAgreement)

        val membershipNumber = findViewById<ValidatingEditText>(R.id.membership_number)
        validatingViews.add(membershipNumber)

        // All fields are added before this call, so the list is complete when the base step runs.
        super.setupViews()

        // Hide the password requirement hints and set up the membership number field
        resetFieldVisibility()

        findViewById<CountryCodePicker>(R.id.country_code_picker).selectedCountryNameCode
    }

    /**
     * Listeners bound here are removed in onDetachedFromWindow, so each reattach binds them once
     * more rather than stacking them.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setCountryCodeListener()
        bindSignUpButton()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        findViewById<CountryCodePicker>(R.id.country_code_picker).setOnCountryChangeListener(null)
        getDebouncingButton().setOnClickListener(null)
    }

    /**
     * Links the picker to the phone field's text view, so the picker's full number combines the
     * chosen country code with the typed digits.
     */
    private fun setCountryCodeListener() {
        findViewById<CountryCodePicker>(R.id.country_code_picker)
            .registerCarrierNumberEditText(findViewById<ValidatingEditText>(R.id.phone).textView)
        findViewById<CountryCodePicker>(R.id.country_code_picker).setOnCountryChangeListener {
            findViewById<CountryCodePicker>(R.id.country_code_picker).selectedCountryNameCode
        }
    }

    private fun bindSignUpButton() {
        // A tap does nothing without a registration listener. The checks run phone first, then
        // membership number, and the first failure shows its error and returns without submitting.
        getDebouncingButton().setOnClickListener {
            if (registrationStepListener != null) {

                // Verify phone number
                val phoneNumber = getPhoneNumber()
                if (!PhoneValidator.isValidPhoneNumber(phoneNumber)) {
                    findViewById<ValidatingEditText>(R.id.phone)
                        .showError(
                            resources.getString(R.string.phone_number_error)
                        )
                    return@setOnClickListener
                }

                // Verify membership number
                var membershipNumber = findViewById<MembershipNumberView>(R.id.membership_number_view).membershipNumber
                if (membershipNumber != null) {
                    if (membershipNumber.isEmpty()) {
                        membershipNumber = null
                    } else {
                        val (isValid, errorMessage) = MembershipNumberValidator().validate(
                            membershipNumber,
                            Lordedex.getInstance().settings.shouldCollectMembershipNumber,
                            context.getString(R.string.registration_aaa_number_error_invalid_number),
                            context.getString(R.string.registration_aaa_number_error_wrong_length)
                        )
                        if (!isValid) {
                            findViewById<MembershipNumberView>(R.id.membership_number_view).setErrorMessage(errorMessage)
                            return@setOnClickListener
                        }
                    }
                }

                val coord: LatLng = LocationUtil.getRoundedLatLng()
                val builder = RegistrationUserInfoStepRequest.Builder(coord.latitude, coord.longitude)
                    .email(findViewById<ValidatingEditText>(R.id.email).getText())
                    .firstName(findViewById<ValidatingEditText>(R.id.first_name).getText())
                    .lastName(findViewById<ValidatingEditText>(R.id.last_name).getText())
                    .membershipNumber(membershipNumber)
                    .phoneNumber(phoneNumber)
                    .password(findViewById<ValidatingEditText>(R.id.password).getText())
                    .privacyAgreements(PrivacyAgreementRequest.convert(privacyPolicyDocuments))
                    .businessActivationCode(findViewById<ValidatingEditText>(R.id.business_activation_code).getText())

                // The builder is handed over unbuilt, so building and sending the request are left
                // to the listener.
                registrationStepListener?.onRegistrationSubmit(builder)
            }
        }
    }

    /**
     * Registers the phone field again before reading, so the number is linked even if this is
     * called before onAttachedToWindow has run.
     */
    fun getPhoneNumber(): String {
        findViewById<CountryCodePicker>(R.id.country_code_picker)
            .registerCarrierNumberEditText(findViewById<ValidatingEditText>(R.id.phone).textView)
        return findViewById<CountryCodePicker>(R.id.country_code_picker).fullNumberWithPlus
    }

    fun setDividerVisible(visible: Boolean) {
        if (visible) {
            findViewById<View>(R.id.divider).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.divider).visibility = View.GONE
        }
    }

    /**
     * Stores the rules so requirement callbacks stop returning early. It then passes them to the
     * first PasswordValidator on the password field, with this view as its listener, and skips any
     * later validator of that type. The length hint text is filled with passwordRules.minChars.
     */
    @SuppressLint("StringFormatMatches")
    fun setPassWordRules(passwordRules: PasswordRules) {
        this.passwordRules = passwordRules
        val pwdValidatingView = findViewById<ValidatingEditText>(R.id.password)
        val validators = pwdValidatingView.validators
        if (validators != null) {
            for (v in validators) {
                if (v is PasswordValidator) {
                    v.setListener(this)
                    v.setPasswordRules(passwordRules)
                    break
                }
            }
        }
        val minChars = findViewById<TextView>(R.id.password_requirement_characters)
        minChars.text = context.getString(R.string.password_requirements_characters, passwordRules.minChars)
    }

    /**
     * A hidden member agreement is left checked and disabled. A shown one starts unchecked and
     * enabled.
     */
    fun setAcceptMemberAgreementEnabled(membershipEnabled: Boolean) {
        if (membershipEnabled) {
            findViewById<ValidatingCheckbox>(R.id.accept_member_agreement).visibility = View.VISIBLE
            findViewById<TextView>(R.id.member_agreement_text).visibility = View.VISIBLE
        } else {
            findViewById<ValidatingCheckbox>(R.id.accept_member_agreement).visibility = View.GONE
            findViewById<TextView>(R.id.member_agreement_text).visibility = View.GONE
        }
        findViewById<ValidatingCheckbox>(R.id.accept_member_agreement).setChecked(!membershipEnabled)
        findViewById<ValidatingCheckbox>(R.id.accept_member_agreement).isEnabled = membershipEnabled
    }

    /**
     * Same pattern as the member agreement, applied to the marketing checkbox and its text.
     */
    fun setMarketMemberAgreementEnabled(marketingEnabled: Boolean) {
        if (marketingEnabled) {
            findViewById<ValidatingCheckbox>(R.id.market_accept_member_agreement).visibility = View.VISIBLE
            findViewById<TextView>(R.id.market_member_agreement_text).visibility = View.VISIBLE
        } else {
            findViewById<ValidatingCheckbox>(R.id.market_accept_member_agreement).visibility = View.GONE
            findViewById<TextView>(R.id.market_member_agreement_text).visibility = View.GONE
        }
        findViewById<ValidatingCheckbox>(R.id.market_accept_member_agreement).setChecked(!marketingEnabled)
        findViewById<ValidatingCheckbox>(R.id.market_accept_member_agreement).isEnabled = marketingEnabled
    }

    fun setPrivacyPolicyDocuments(privacyPolicyDocuments: List<PrivacyPolicyDocument>) {
        this.privacyPolicyDocuments = privacyPolicyDocuments
        // An empty list is still stored but changes no visibility and binds no links.
        if (privacyPolicyDocuments.isNotEmpty()) {
            updateAgreementVisibility(privacyPolicyDocuments)
            // Binds tappable links in both agreement texts. The callback opens a document only
            // when both context and URI are non-null, and always returns null.
            AgreementTextHelper.bindAgreementLinks(
                context,
                this.privacyPolicyDocuments,
                findViewById(R.id.member_agreement_text),
                findViewById(R.id.market_member_agreement_text)
            ) { ctx: Context?, name: String?, uriString: String? ->
                // Opens the tapped agreement document
                if (ctx != null && uriString != null) {
                    RegistrationMembershipAgreementActivity.start(ctx, name, uriString)
                }
                null
            }
        }
    }

    /**
     * Receives true when a password field gains focus. It receives false for other fields and from
     * onFocusGained.
     */
    interface TypingListener {
        fun onTypingChanged(allowPan: Boolean)
    }

    /**
     * Receives the request builder after a sign-up tap passes the phone and membership checks.
     */
    interface RegistrationStepListener {
        fun onRegistrationSubmit(builder: RegistrationUserInfoStepRequest.Builder)
    }

    /**
     * Hints are revealed only for rules that are set, are never hidden again here, and each is
     * styled by whether its check passed. maxChars has no hint but still counts toward the card.
     * For example, with uppercase required, minChars 8 and input abc, both checks fail and the
     * text is non-empty, so the card shows; with Abcdefgh both pass, so it hides.
     */
    override fun onPasswordRequirementsChanged(lowercase: Boolean, uppercase: Boolean, number: Boolean, special: Boolean, minchars: Boolean, maxchars: Boolean) {
        if (passwordRules == null) {
            return
        }

        // Elvis binds tighter than the comparison, so this reads (minChars ?: 0) > 0. A null
        // minChars counts as 0 and shows no hint.
        if (passwordRules?.minChars ?: 0 > 0) {
            findViewById<TextView>(R.id.password_requirement_characters).visibility = View.VISIBLE
            styleRequirement(minchars, findViewById(R.id.password_requirement_characters))
        }

        if (passwordRules?.requireLowercase == true) {
            findViewById<TextView>(R.id.password_requirement_lowercase).visibility = View.VISIBLE
            styleRequirement(lowercase, findViewById(R.id.password_requirement_lowercase))
        }

        if (passwordRules?.requireUppercase == true) {
            findViewById<TextView>(R.id.password_requirement_uppercase).visibility = View.VISIBLE
            styleRequirement(uppercase, findViewById(R.id.password_requirement_uppercase))
        }

        if (passwordRules?.requireNumber == true) {
            findViewById<TextView>(R.id.password_requirement_number).visibility = View.VISIBLE
            styleRequirement(number, findViewById(R.id.password_requirement_number))
        }

        if (passwordRules?.requireSpecial == true) {
            findViewById<TextView>(R.id.password_requirement_special).visibility = View.VISIBLE
            styleRequirement(special, findViewById(R.id.password_requirement_special))
        }

        when {
            (passwordRules?.requireLowercase == true && !lowercase) ||
                    (passwordRules?.requireUppercase == true && !uppercase) ||
                    (passwordRules?.requireNumber == true && !number) ||
                    (passwordRules?.requireSpecial == true && !special) ||
                    (passwordRules?.minChars ?: 0 > 0 && !minchars) ||
                    (passwordRules?.maxChars ?: 0 > 0 && !maxchars) ->
                if (findViewById<ValidatingEditText>(R.id.password).getText().isNullOrEmpty()) {
                    hideFormCard()
                } else {
                    showFormCard()
                }
            else -> hideFormCard()
        }
    }

    /**
     * Valid gets the valid icon and colour, otherwise the invalid pair. A null text view is
     * skipped without error.
     */
    private fun styleRequirement(valid: Boolean, textView: TextView?) {
        val icon: Int
        val color: Int
        if (valid) {
            icon = R.drawable.ico_valid
            color = R.color.registration_validation_password_requirement_valid
        } else {
            icon = R.drawable.ico_invalid
            color = R.color.registration_validation_password_requirement_invalid
        }
        textView?.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        textView?.setTextColor(ContextCompat.getColor(context, color))
    }

    /**
     * Called from setupViews to hide the requirement card and every hint until password callbacks
     * reveal them.
     */
    private fun resetFieldVisibility() {
        findViewById<CardView>(R.id.password_requirements_card).visibility = View.GONE
        findViewById<TextView>(R.id.password_requirement_characters).visibility = View.GONE
        findViewById<TextView>(R.id.password_requirement_lowercase).visibility = View.GONE
        findViewById<TextView>(R.id.password_requirement_uppercase).visibility = View.GONE
        findViewById<TextView>(R.id.password_requirement_number).visibility = View.GONE
        findViewById<TextView>(R.id.password_requirement_special).visibility = View.GONE
        // When the membership number field is shown, it follows the password field, so the
        // password keyboard offers Next instead of Done.
        if (findViewById<MembershipNumberView>(R.id.membership_number_view).isMembershipNumberEnabled()) {
            // Only show the membership number field when it is enabled
            findViewById<MembershipNumberView>(R.id.membership_number_view).visibility = View.VISIBLE
            // display "next" as return key
            findViewById<ValidatingEditText>(R.id.password).setImeOptions(EditorInfo.IME_ACTION_NEXT)
        } else {
            findViewById<MembershipNumberView>(R.id.membership_number_view).visibility = View.GONE
            // display "Done" as return key
            findViewById<ValidatingEditText>(R.id.password).setImeOptions(EditorInfo.IME_ACTION_DONE)
        }
    }

    private fun showFormCard(){
        findViewById<CardView>(R.id.password_requirements_card).visibility = View.VISIBLE
    }

    private fun hideFormCard(){
        findViewById<CardView>(R.id.password_requirements_card).visibility = View.GONE
    }

    /**
     * Reports false, the same as when a non-password field gains focus.
     */
    override fun onFocusGained() {
        typingListener?.onTypingChanged(false)
    }

    /**
     * Each document with a marketId enables the marketing agreement, and any other document
     * enables the member agreement. Nothing here disables either box, so a box with no matching
     * document keeps its earlier state.
     */
    private fun updateAgreementVisibility(privacyPolicyDocuments: List<PrivacyPolicyDocument>) {
        for (ppd in privacyPolicyDocuments) {
            if (ppd.marketId != null) {
                setMarketMemberAgreementEnabled(true)
            } else {
                setAcceptMemberAgreementEnabled(true)
            }
        }
    }
}
