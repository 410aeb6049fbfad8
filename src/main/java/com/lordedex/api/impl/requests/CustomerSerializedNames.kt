/*
 * Gathers JSON key names for customer request fields, so code building customer bodies shares the
 * same string constants.
 */
package com.lordedex.api.impl.requests

object CustomerSerializedNames {
    const val MAILING_ADDRESS = "mailing_address_display"
    const val CONSENT_DECISIONS = "consent_decisions"
    const val POLICY_DOCUMENT_AGREEMENTS = "policy_document_agreements"
    const val EMAIL = "email"
    /**
     * These keys carry a registration_ prefix, unlike the plain lat and lng keys that
     * CreditCardRequest uses.
     */
    const val LATITUDE = "registration_lat"
    const val LONGITUDE = "registration_lng"
    const val PASSWORD = "password"
    const val FIRST_NAME = "first_name"
    const val LAST_NAME = "last_name"
    const val PHONE_NUMBER = "phone_number"
    const val DEVICE_ID = "device_id"
    const val MEMBERSHIP_NUMBER = "external_membership_number"
    const val LOCALE = "locale"
    const val BUSINESS_ACTIVATION_CODE = "business_profile_activation_code"
}
