package util

import android.telephony.PhoneNumberUtils

/** Checks phone numbers typed by the user. */
object PhoneValidator {

    /** True when the text is a dialable international number, such as "+14155550100". */
    @JvmStatic
    fun isValid(phoneNumber: String): Boolean {
        return PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)
    }
}
