/*
 * Holds the customer profile as Gson reads it from the backend. The id, fullName and
 * identityVerificationStatus getters recompute from the raw fields on every access and cache
 * nothing. Properties names the keys of single live values, and each key equals the serialized
 * name of the matching field. ProfileMode gives the string form of the rental profile.
 * DriversLicense and IdentityVerificationJson mirror nested JSON objects.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.impl.mapper.mapToIdentityVerificationStatus
import com.lordedex.api.impl.responses.businesstobusiness.BusinessEntity
import com.lordedex.api.impl.responses.memberships.Membership

/**
 * The customer profile, read from the backend and from the realtime database node of the customer.
 * The serialized names of the live properties are the values of [Properties].
 */
data class Customer(
    @Expose @SerializedName("id") val _id: Long?,
    @Expose @SerializedName("uuid") val UUID: String?,
    @Expose @SerializedName("email") val email: String?,
    @Expose @SerializedName("first_name") val firstName: String?,
    @Expose @SerializedName("last_name") val lastName: String?,
    @Expose @SerializedName("phone_number") val phoneNumber: String?,
    @Expose @SerializedName("mailing_address_display") val mailingAddressDisplay: String?,
    @Expose @SerializedName("external_membership_number") val externalMembershipNumber: String?,
    @Expose @SerializedName("profile_type") val profileType: ProfileType?,
    @Expose @SerializedName("verified") val verified: Boolean,
    @Expose @SerializedName("can_reserve_car") val canReserveCar: Boolean,
    @Expose @SerializedName("can_reserve_car_for_business") val canReserveCarForBusiness: Boolean,
    @Expose @SerializedName("can_schedule_car") val canScheduleCar: Boolean,
    @Expose @SerializedName("can_schedule_car_for_business") val canScheduleCarForBusiness: Boolean,
    @Expose @SerializedName("registration_completed") val registrationCompleted: Boolean,
    @Expose @SerializedName("business_registration_completed") val isBusinessRegistered: Boolean,
    @Expose @SerializedName("has_valid_cc") val hasValidCc: Boolean,
    @Expose @SerializedName("license_is_about_to_expire") val licenseIsAboutToExpire: Boolean,
    @Expose @SerializedName("license_has_expired") val licenseHasExpired: Boolean,
    @Expose @SerializedName("num_paid_drives") val numberOfPaidDrives: Int,
    @Expose @SerializedName("license") val driversLicense: DriversLicense?,
    @Expose @SerializedName("identity_verification") val identityVerification: IdentityVerificationJson?,
    @Expose @SerializedName("active_membership") val activeMembership: Membership?,
    @Expose @SerializedName("business_entity") val businessEntity: BusinessEntity?,
    @Expose @SerializedName("business_email") val businessEmail: String? = null
) {

    /** 0 when the backend sent no id. */
    val id: Long
        get() = _id ?: 0L

    // Joins the names that are present with one space. First "Ann" with a null last name gives
    // "Ann", and both null gives "". An empty first name is kept, so "" and "Bob" give " Bob".
    val fullName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ")

    // Passes the raw status string to mapToIdentityVerificationStatus, which decides the result.
    // The string is null when identity_verification or its status is absent. The mapping runs
    // again on each read.
    val identityVerificationStatus: IdentityVerificationStatus
        get() = mapToIdentityVerificationStatus(identityVerification?.status)

    /**
     * The children of the customer node in the realtime database; value is the child's key.
     */
    enum class Properties(val value: String) {
        // Each value equals the SerializedName of the field with the same meaning. For example,
        // NUM_PAID_DRIVES is "num_paid_drives", the key of numberOfPaidDrives. Renaming a JSON key
        // means changing both places. Not every field has an entry here; id, email and the names
        // have none.
        VERIFIED("verified"),
        CAN_RESERVE_CAR("can_reserve_car"),
        CAN_RESERVE_CAR_FOR_BUSINESS("can_reserve_car_for_business"),
        CAN_SCHEDULE_CAR("can_schedule_car"),
        CAN_SCHEDULE_CAR_FOR_BUSINESS("can_schedule_car_for_business"),
        REGISTRATION_COMPLETED("registration_completed"),
        BUSINESS_REGISTRATION_COMPLETED("business_registration_completed"),
        HAS_VALID_CC("has_valid_cc"),
        LICENSE_IS_ABOUT_TO_EXPIRE("license_is_about_to_expire"),
        LICENSE_HAS_EXPIRED("license_has_expired"),
        NUM_PAID_DRIVES("num_paid_drives"),
        PHONE_NUMBER("phone_number"),
        EXTERNAL_MEMBERSHIP_NUMBER("external_membership_number"),
        MAILING_ADDRESS_DISPLAY("mailing_address_display"),
        PROFILE_TYPE("profile_type"),
        LICENSE("license"),
        IDENTITY_VERIFICATION("identity_verification"),
        ACTIVE_MEMBERSHIP("active_membership")
    }

    /**
     * The profile a rental is made for; value is the form sent to the backend.
     */
    enum class ProfileMode(val value: String) {
        /**
         * The value is the string that gets sent, not the constant name. The strings match the
         * serialized forms of CreditCard.CardTag.
         */
        PERSONAL("personal"),
        BUSINESS("business")
    }

    // Mirrors the nested license object. The expiry date and date of birth stay as the strings the
    // backend sends and are not parsed.
    data class DriversLicense(
        @Expose @SerializedName("driver_license_number") val driverLicenseNumber: String?,
        @Expose @SerializedName("driver_license_expiry_date") val driverLicenseExpiryDate: String?,
        @Expose @SerializedName("date_of_birth") val dateOfBirth: String?,
        @Expose @SerializedName("driver_license_issue_state") val driverLicenseIssueState: String?,
        @Expose @SerializedName("driver_license_issue_country") val driverLicenseIssueCountry: String?
    )

    // Only the status string is read here; identityVerificationStatus turns it into the domain
    // status.
    data class IdentityVerificationJson(
        @Expose @SerializedName("status") val status: String?
    )
}
