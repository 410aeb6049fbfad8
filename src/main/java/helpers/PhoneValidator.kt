package helpers

import android.telephony.PhoneNumberUtils
import com.hbb20.CountryCodePicker
import com.lordedex.massiv.view.ValidatingEditText

/**
 * Phone numbers in the forms: checks a full international number, and fills a country picker and
 * its number field from a stored number.
 */
object PhoneValidator {

    @JvmStatic
    fun isValidPhoneNumber(phoneNumber: String): Boolean {
        return phoneNumber.startsWith("+") && PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)
    }

    /**
     * Selects the country (when its name code is known) and shows the number without that
     * country's calling code. A null number leaves both as they are.
     */
    @JvmStatic
    fun setPhoneNumber(
        countryCodePicker: CountryCodePicker,
        phoneField: ValidatingEditText,
        phoneNumber: String?,
        countryNameCode: String?
    ) {
        if (phoneNumber == null) {
            return
        }
        if (countryNameCode != null) {
            countryCodePicker.setCountryForNameCode(countryNameCode)
        }
        val callingCode = "+" + countryCodePicker.selectedCountryCode
        phoneField.setText(
            if (phoneNumber.startsWith(callingCode)) phoneNumber.substring(callingCode.length) else phoneNumber
        )
    }
}
