/*
 * A card that fills in driver's licence details, from a scan or by hand, and passes them to a
 * `LicenseSubmitListener` when the submit button is clicked. The layout is inflated through view
 * binding, and `setupViews` runs from `init`. It shows a disclaimer with a tappable member
 * agreement link, but only when the configured agreement URL is valid. `setLicenseInfoFromScan`
 * first decides whether the state field shows and which fields are validated. It then copies
 * scanned values into the fields, but only for barcode extractions, and marks the fields as
 * prefilled. Field texts and the parent's state are saved together in one `Bundle`, and validation
 * re-runs after a restore.
 */
package com.lordedex.massiv.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import databinding.DriverVerificationLicenseInfoBinding
import app.config.DateFormatter
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.activity.WebViewActivity
import com.lordedex.massiv.ui.registration.identityverification.driver.ExtractionMethod
import com.lordedex.massiv.ui.registration.identityverification.driver.IdentityVerificationData
import com.toyotaconnected.share.R
import listener.LicenseSubmitListener

class DriverVerificationLicenseInfoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ValidatingFormCardView(context, attrs, defStyleAttr) {

    /**
     * Inflating with `attachToRoot` set to true adds the layout as a child of this card.
     */
    private val binding = DriverVerificationLicenseInfoBinding.inflate(LayoutInflater.from(context), this, true)
    private var submitListener: LicenseSubmitListener? = null
    /**
     * Stays empty until `updateStateFieldVisibility` adds fields to it.
     */
    private val validatingEditTexts = ArrayList<ValidatingEditText>()

    /**
     * binding is declared above this block, so it is already inflated when setupViews() looks up
     * its views.
     */
    init {
        setupViews()
    }

    override fun getDebouncingButton(): DebouncingButton {
        return binding.buttonSubmitDriverInfo
    }

    override fun getValidatingViews(): ArrayList<ValidatingEditText> {
        return validatingEditTexts
    }

    override fun setupViews() {
        // Parent setup runs first; the disclaimer and the click handler follow.
        super.setupViews()

        // If the URL is not valid, the whole disclaimer is hidden, not just the link.
        if (URLUtil.isValidUrl(Lordedex.getInstance().settings.agreementPageUrl)) {
            val memberAgreementText = context.getString(R.string.drivers_license_disclaimer_member_agreement)
            val span = SpannableString(memberAgreementText)
            // The span covers the agreement text from index 0 to its length, so a tap anywhere on
            // it opens the page. The URL is read again from settings when the tap happens.
            span.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    WebViewActivity.start(context,
                            context.getString(R.string.member_agreement_title),
                            Lordedex.getInstance().settings.agreementPageUrl)
                }
            }, 0, memberAgreementText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The plain disclaimer text comes first and the clickable agreement text is appended
            // after it.
            val spannableStringBuilder = SpannableStringBuilder()
            spannableStringBuilder.append(context.getString(R.string.drivers_license_disclaimer))
            spannableStringBuilder.append(span)

            binding.tvDriverLicenseDisclaimer.text = spannableStringBuilder
            // Without `LinkMovementMethod`, the `ClickableSpan` would not receive taps.
            binding.tvDriverLicenseDisclaimer.movementMethod = LinkMovementMethod.getInstance()
        } else {
            binding.tvDriverLicenseDisclaimer.visibility = View.GONE
        }

        getDebouncingButton().setOnClickListener { v -> onSubmitClick(v) }
    }

    private fun onSubmitClick(view: View) {
        // Only the name is trimmed; the other four texts are passed as entered.
        submitListener?.onLicenseSubmitted(
                binding.etDriverVerificationLicenseName.getText().trim(),
                binding.etDriverVerificationLicenseNumber.getText(),
                binding.etDriverVerificationLicenseExp.getText(),
                binding.etDriverVerificationLicenseDob.getText(),
                binding.etDriverVerificationLicenseState.getText()
        )
    }

    /**
     * Fills fields only when the data came from a barcode extraction, and returns whether it did;
     * the caller uses that result as the prefilled flag. The name is set only when non-empty, and
     * the two dates only when non-null, so existing text survives missing values. The number and
     * the subdivision are always written.
     */
    private fun applyScannedData(identityVerificationData: IdentityVerificationData): Boolean {
        val isBarcodeScan = isBarcodeScan(identityVerificationData)
        if (isBarcodeScan) {
            val fullName = buildFullName(identityVerificationData)
            if (fullName.isNotEmpty())
                binding.etDriverVerificationLicenseName.setText(fullName)
            binding.etDriverVerificationLicenseNumber.setText(identityVerificationData.idNumber)
            if (identityVerificationData.expiryDate != null) {
                binding.etDriverVerificationLicenseExp.setText(DateFormatter.format(
                        identityVerificationData.expiryDate, false))
            }
            if (identityVerificationData.dateOfBirth != null) {
                binding.etDriverVerificationLicenseDob.setText(DateFormatter.format(
                        identityVerificationData.dateOfBirth, false))
            }
            binding.etDriverVerificationLicenseState.setText(identityVerificationData.subdivision)
        }
        return isBarcodeScan
    }

    /**
     * Only `BARCODE_OCR` and `BARCODE` count; every other extraction method returns false.
     */
    private fun isBarcodeScan(identityVerificationData: IdentityVerificationData): Boolean {
        return when (identityVerificationData.extractionMethod) {
            ExtractionMethod.BARCODE_OCR -> true
            ExtractionMethod.BARCODE -> true
            else -> false
        }
    }

    /**
     * The issuing country is compared, ignoring case, with each entry of the required-state array.
     * For example, "usa" matches an entry "USA". When the issuing country is null, a preselected
     * country string is used instead.
     */
    private fun updateStateFieldVisibility(identityVerificationData: IdentityVerificationData) {
        val enabledStates = listOf(*context.resources.getStringArray(R.array.countries_address_state_required))

        val selectedCountry =
                identityVerificationData.issuingCountry ?: context.getString(R.string.JUMIO_PRESELECTED_COUNTRY)
        var showCountry = false
        for (state in enabledStates) {
            if (state.equals(selectedCountry, true)) {
                showCountry = true
                break
            }
        }

        // This method can only make the state field visible; it never hides it.
        if (showCountry) {
            binding.etDriverVerificationLicenseState.visibility = View.VISIBLE
        }

        // The validated list is filled only when the state field is not visible. It then holds
        // name, number, expiry and birth date, with the state field left out.
        if (binding.etDriverVerificationLicenseState.visibility != View.VISIBLE) {
            validatingEditTexts.add(binding.etDriverVerificationLicenseName)
            validatingEditTexts.add(binding.etDriverVerificationLicenseNumber)
            validatingEditTexts.add(binding.etDriverVerificationLicenseExp)
            validatingEditTexts.add(binding.etDriverVerificationLicenseDob)
            validatingEditTexts.add(binding.etDriverVerificationLicenseState)

            validatingEditTexts.remove(binding.etDriverVerificationLicenseState)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {

        if (state is Bundle) {
            binding.etDriverVerificationLicenseName.setText(state.getString(LICENSE_NAME_KEY))
            binding.etDriverVerificationLicenseNumber.setText(state.getString(LICENSE_NUMBER_KEY))
            binding.etDriverVerificationLicenseExp.setText(state.getString(LICENSE_EXPIRATION_KEY))
            binding.etDriverVerificationLicenseDob.setText(state.getString(DOB_KEY))
            binding.etDriverVerificationLicenseState.setText(state.getString(STATE_KEY))

            super.onRestoreInstanceState(state.getParcelable(SUPER_STATE))
        } else {
            super.onRestoreInstanceState(state)
        }

        // Re-runs validation so the restored texts update the form's state.
        validateFields()
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState: Parcelable? = super.onSaveInstanceState()
        val state = Bundle()

        state.putString(LICENSE_NAME_KEY, binding.etDriverVerificationLicenseName.getText())
        state.putString(LICENSE_NUMBER_KEY, binding.etDriverVerificationLicenseNumber.getText())
        state.putString(LICENSE_EXPIRATION_KEY, binding.etDriverVerificationLicenseExp.getText())
        state.putString(DOB_KEY, binding.etDriverVerificationLicenseDob.getText())
        state.putString(STATE_KEY, binding.etDriverVerificationLicenseState.getText())
        state.putParcelable(SUPER_STATE, superState)

        return state
    }

    /**
     * Visibility and the validated list are set before the scanned values and the prefilled flag
     * are applied.
     */
    fun setLicenseInfoFromScan(identityVerificationData: IdentityVerificationData) {
        updateStateFieldVisibility(identityVerificationData)
        setFieldsPrefilled(applyScannedData(identityVerificationData))
    }

    fun setOnSubmitLicenseClickListener(submitListener: LicenseSubmitListener?) {
        this.submitListener = submitListener
    }

    /**
     * Makes all five fields editable, including any prefilled from a scan.
     */
    fun makeFieldsEditable() {
        binding.etDriverVerificationLicenseNumber.setTextEditable(true)
        binding.etDriverVerificationLicenseName.setTextEditable(true)
        binding.etDriverVerificationLicenseState.setTextEditable(true)
        binding.etDriverVerificationLicenseExp.setTextEditable(true)
        binding.etDriverVerificationLicenseDob.setTextEditable(true)
    }

    companion object {
        /**
         * With first "Ann" and last "Lee" this gives "Ann Lee". With only a last name "Lee" it
         * gives "Lee", and with neither it gives "". A missing last name leaves just the first
         * name.
         */
        fun buildFullName(identityVerificationData: IdentityVerificationData): String {
            var name = identityVerificationData.firstName ?: identityVerificationData.lastName ?: ""
            if (identityVerificationData.firstName != null &&
                    identityVerificationData.lastName != null) {
                name += " ${identityVerificationData.lastName}"
            }
            return name
        }

        /**
         * These keys are shared by save and restore; the bundle belongs to this view alone.
         */
        private const val LICENSE_NAME_KEY = "com.toyotaconnected.share.LicenseName"
        private const val LICENSE_NUMBER_KEY = "com.toyotaconnected.share.LicenseNumber"
        private const val LICENSE_EXPIRATION_KEY = "com.toyotaconnected.share.LicenseExpiration"
        private const val DOB_KEY = "com.toyotaconnected.share.DOB"
        private const val STATE_KEY = "com.toyotaconnected.share.LicenseState"
        private const val SUPER_STATE = "com.toyotaconnected.share.InstanceState"
    }
}
