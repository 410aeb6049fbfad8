/*
 * Turns a requested profile edit into an UpdateUserProfileRequest that holds only the values
 * differing from the stored Customer. The Builder sets only the phone number, the membership
 * number and the mailing address. The mailing address takes no part in building that request.
 */
package com.lordedex.api.domain.userprofile

import com.lordedex.api.impl.responses.Customer

/**
 * A profile edit: the fields to set (null leaves a field alone) and the mailing address, which is
 * updated by its own request.
 */
data class UpdateUserProfileModel(
    val first_name: String? = null,
    val last_name: String? = null,
    val email: String? = null,
    val phone_number: String? = null,
    val membershipNumber: String? = null,
    val mailingAddress: String? = null
) {

    /**
     * The fields that differ from the customer's, or null when none does.
     */
    fun getUpdateUserProfileRequest(customer: Customer): UpdateUserProfileRequest? {
        // Each field is kept only when it is non-null and differs from the customer's value:
        // first_name "Ann" against a stored "Ann" becomes null, so the request does not send an
        // unchanged value. The membership number is compared with externalMembershipNumber.
        val request = UpdateUserProfileRequest(
            firstName = first_name?.takeIf { it != customer.firstName },
            lastName = last_name?.takeIf { it != customer.lastName },
            email = email?.takeIf { it != customer.email },
            phoneNumber = phone_number?.takeIf { it != customer.phoneNumber },
            membershipNumber = membershipNumber?.takeIf { it != customer.externalMembershipNumber }
        )
        // Null results when all five fields are null after that filtering, for example when every
        // given value matches the customer.
        return request.takeIf {
            it.firstName != null || it.lastName != null || it.email != null ||
                it.phoneNumber != null || it.membershipNumber != null
        }
    }

    class Builder {
        private var phoneNumber: String? = null
        private var membershipNumber: String? = null
        private var mailingAddress: String? = null

        fun phoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        fun membershipNumber(membershipNumber: String) = apply { this.membershipNumber = membershipNumber }
        fun mailingAddress(mailingAddress: String?) = apply { this.mailingAddress = mailingAddress }

        /**
         * first_name, last_name and email stay null here, so a model built this way never changes
         * them.
         */
        fun build() = UpdateUserProfileModel(
            phone_number = phoneNumber,
            membershipNumber = membershipNumber,
            mailingAddress = mailingAddress
        )
    }
}
