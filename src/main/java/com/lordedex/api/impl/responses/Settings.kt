/*
 * Holds the settings payload returned by the server, parsed with Gson by mapping each snake_case
 * JSON key onto a Kotlin property through its SerializedName annotation. Most optional flags
 * arrive as nullable values and are read through computed getters that substitute a fixed default,
 * so callers get non-null values without repeating null checks. A few getters go further and
 * convert raw strings into richer types, such as a time zone, a profile mode or an identity
 * verification system. The tenant accessor is the one place where missing data raises an error
 * instead of falling back to a default.
 */
package com.lordedex.api.impl.responses

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.domain.verification.model.IdentityVerificationSystem
import com.lordedex.api.impl.mapper.NotificationMode
import com.lordedex.api.impl.mapper.mapToIdentityVerificationSystem
import com.lordedex.api.interfaces.models.FirebaseConfiguration
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.ServerException
import java.util.TimeZone

/**
 * Implements FirebaseConfiguration through the four overridden properties, so the same object can
 * be passed wherever that interface is expected. Properties marked private or internal are meant
 * to be read through the getters below rather than directly.
 */
data class Settings(
    @Expose @SerializedName("dispatch_phone_number") val dispatchPhoneNumber: String,
    @Expose @SerializedName("stripe_publishable_key") val stripePublishableKey: String,
    @Expose @SerializedName("firebase_url") override val firebaseUrl: String,
    @Expose @SerializedName("firebase_android_key") override val firebaseAndroidKey: String,
    @Expose @SerializedName("firebase_messaging_sender_id") override val firebaseMessagingSenderId: String,
    @Expose @SerializedName("firebase_app") override val firebaseApp: String,
    @Expose @SerializedName("lock_button_display_distance") val lockButtonDistanceMeters: Double?,
    @Expose @SerializedName("service_name") val companyName: String,
    @Expose @SerializedName("password_policy") internal val passwordPolicyResponse: PasswordPolicy?,
    @Expose @SerializedName("jumio_enabled") internal val jumioEnabled: Boolean?,
    @Expose @SerializedName("enable_referrals") internal val enableReferrals: Boolean?,
    @Expose @SerializedName("instant_unlock_enabled") val instantRentalEnabled: Boolean?,
    @Expose @SerializedName("jumio_skip_manual_license_correction") val skipRegistrationLicenseConfirmationScreen: Boolean,
    @Expose @SerializedName("about_privacy_url") val privacyPageUrl: String?,
    @Expose @SerializedName("about_parking_url") val parkingFAQPageUrl: String?,
    @Expose @SerializedName("about_terms_url") val agreementPageUrl: String?,
    @Expose @SerializedName("about_how_it_works_url") val aboutPageUrl: String?,
    @Expose @SerializedName("about_faq_url") internal val faqPageUrl: String?,
    @Expose @SerializedName("scheduled_rental_requests_master_enabled") val scheduledRentalRequestsMasterEnabled: Boolean?,
    @Expose @SerializedName("units") val units: UnitType?,
    @Expose @SerializedName("address_fields") val mailingAddressFieldsVal: List<MailingAddressField>?,
    @Expose @SerializedName("state_codes_csv") val stateCodesFormat: String?,
    @Expose @SerializedName("country_code") val countryCode: String?,
    @Expose @SerializedName("currency_code") val currencyCode: String?,
    @Expose @SerializedName("currency_prefix") val currencyPrefix: String?,
    @Expose @SerializedName("currency_suffix") val currencySuffix: String?,
    @Expose @SerializedName("currency_symbol") val currencySymbol: String?,
    @Expose @SerializedName("customer_editing_phone_number_enabled") val phoneNumberEditingEnabled: Boolean?,
    @Expose @SerializedName("send_mobile_events_to_data_pipeline") val sendMobileEventsToDataPipeline: Boolean?,
    @Expose @SerializedName("payment_provider") val paymentProvider: PaymentProvider?,
    @Expose @SerializedName("tenant_id") val tenant: String?,
    @Expose @SerializedName("tenant") val deprecatedTenant: String?,
    @Expose @SerializedName("vehicle_type_details_enabled") val vehicleTypeDetailsEnabled: Boolean,
    @Expose @SerializedName("geofencing_registration_enabled") val geoFencingRegistrationEnabled: Boolean,
    @Expose @SerializedName("outside_of_geofence_registration_url") val outsideOfGeofenceRegistrationUrl: String,
    @Expose @SerializedName("support_for_multiple_payment_cards") val supportForMultiplePaymentCards: Boolean,
    @Expose @SerializedName("enable_credit_purchase") val isCreditPurchaseEnabled: Boolean,
    @Expose @SerializedName("credit_purchase_url") val creditPurchaseUrl: String?,
    @Expose @SerializedName("identity_verification_required") val isIdentityVerificationRequired: Boolean,
    @Expose @SerializedName("identity_verification_system") val identityVerificationSystemString: String?,
    @Expose @SerializedName("enable_vehicle_marker_types") val isVehicleMarkerTypeEnabled: Boolean,
    @Expose @SerializedName("three_ds_verification_amount") val threeDsVerificationAmount: Double?,
    @Expose @SerializedName("is_access_api_required") val isAccessApiRequired: Boolean?,
    @Expose @SerializedName("send_user_location_feedback_on_park") val sendUserLocationFeedbackOnParkEnabled: Boolean?,
    @Expose @SerializedName("scheduled_service_regions_enabled") val isScheduledServiceRegionsEnabled: Boolean,
    @Expose @SerializedName("collect_external_membership_number") private val collectExternalMembershipNumber: Boolean?,
    @Expose @SerializedName("require_external_membership_number") private val requireExternalMembershipNumber: Boolean?,
    @Expose @SerializedName("make_ble_mandatory_for_carsharing_consumer_apps") val makeBleMandatoryForCarsharingCustomerApps: Boolean,
    @Expose @SerializedName("enable_facilities") val isFacilitiesEnabled: Boolean,
    @Expose @SerializedName("about_partners_url") val aboutPartnersUrl: String?,
    @Expose @SerializedName("about_rates_url") val aboutRatesUrl: String?,
    @Expose @SerializedName("enable_rfid_card_ordering") val isRfidOrderingEnabled: Boolean,
    @Expose @SerializedName("user_agreements_enabled") val isUserAgreementEnabled: Boolean,
    @Expose @SerializedName("rider_verification_enabled") val customerVerificationEnabled: Boolean,
    @Expose @SerializedName("rider_verification_mode") val customerVerificationMode: NotificationMode,
    @Expose @SerializedName("web_user_registration_url") val webUserRegistrationUrl: String?,
    @Expose @SerializedName("skip_app_registration_screen") val skipAppRegistrationScreen: Boolean,
    @Expose @SerializedName("skip_mailing_address") val skipMailingAddress: Boolean,
    @Expose @SerializedName("mfa_enabled") val twoFactorAuthEnabled: Boolean,
    @Expose @SerializedName("business_to_business_flow") val businessToBusinessEnabled: Boolean,
    @Expose @SerializedName("enable_addons") val insuranceAddonsEnabled: Boolean,
    @Expose @SerializedName("payments_enabled") val paymentsEnabled: Boolean,
    @Expose @SerializedName("password_reset_notification_type") val passwordResetNotificationType: NotificationMode,
    @Expose @SerializedName("disable_over_the_air_fallback_commands_for_selralin_iox_gks") internal val disableFallbackForSelralinHardware: Boolean = false,
    @Expose @SerializedName("enable_jumio_face_authentication") val jumioAuthEnabled: Boolean,
    @Expose @SerializedName("background_check_validity_period") val mvrValidityPeriod: Long,
    @Expose @SerializedName("rental_extension_enabled") val rentalExtensionEnabled: Boolean,
    @Expose @SerializedName("timezone") private val _timezone: String?,
    @Expose @SerializedName("memberships_enabled") val membershipsEnabled: Boolean,
    @Expose @SerializedName("enable_location_collection") val enableLocationCollection: Boolean = true,
    @Expose @SerializedName("enforce_background_check") val isBackgroundCheckEnforced: Boolean,
    @Expose @SerializedName("default_profile_in_app") private val defaultProfileInApp: String?,
    @Expose @SerializedName("app_private_mode") private val appPrivateMode: Boolean?,
    @Expose @SerializedName("dummy_lat") private val dummyLat: Double? = 0.0,
    @Expose @SerializedName("dummy_lng") private val dummyLng: Double? = 0.0,
    @Expose @SerializedName("customer_updating_drivers_license_enabled") val customerUpdatingDriversLicenseEnabled: Boolean? = false,
    @Expose @SerializedName("braintree_enforce_card_addition_challenge") val braintreeEnforceCardAdditionChallenge: Boolean = false,
    @Expose @SerializedName("allow_end_rental_in_no_mobile_network") val allowEndRentalWithNoNetwork: Boolean? = false,
    @Expose @SerializedName("enable_vehicle_document_management") val enableVehicleDocumentManagement: Boolean = false,
    @Expose @SerializedName("enforce_accept_vehicle_documents") val enforceAcceptVehicleDocuments: Boolean = false,
    @Expose @SerializedName("fuel_cards_enabled") val fuelCardsEnabled: Boolean = false,
    @Expose @SerializedName("enable_calendar_view") val isCalendarViewEnabled: Boolean = false
) : FirebaseConfiguration {

    // Returns the parsed list as it is, including null when the server sent no address_fields key.
    val mailingAddressFields: List<MailingAddressField>?
        get() = mailingAddressFieldsVal

    // Builds the coordinate from the two separate JSON numbers; any coordinate that is null is
    // replaced by 1.0. For example, dummy_lat 48.2 with dummy_lng missing gives LatLng(48.2, 1.0).
    val dummyLatLng: LatLng
        get() = LatLng(dummyLat ?: 1.0, dummyLng ?: 1.0)

    // Delegates the string-to-model conversion to the mapper on every read, so the result is not
    // cached, and a null string is handed to that mapper unchanged.
    val identityVerificationSystem: IdentityVerificationSystem
        get() = mapToIdentityVerificationSystem(identityVerificationSystemString)

    // Treats an absent customer_editing_phone_number_enabled key as editing being disabled.
    val isPhoneNumberEditEnabled
        get() = phoneNumberEditingEnabled ?: false

    // Mobile events go to the data pipeline only when the server sends true; null counts as false.
    val isDataPipelineEnabled
        get() = sendMobileEventsToDataPipeline ?: false

    // Falls back to 0.01 when no verification amount is configured.
    val brainTree3DsVerificationAmount
        get() = threeDsVerificationAmount ?: 0.01

    // Resolves the server's zone ID through java.util.TimeZone. When the value is null the device
    // default is used, and an ID that Java does not recognise resolves to GMT, for example
    // "Mars/Base" becomes GMT.
    val timezone: TimeZone
        get() = _timezone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()

    // Absent collect_external_membership_number means the membership number is not collected.
    val shouldCollectMembershipNumber
        get() = collectExternalMembershipNumber ?: false

    // Read separately from the collect flag above; each of the two flags falls back to false on
    // its own, so nothing here ties them together.
    val isMembershipNumberRequired
        get () = requireExternalMembershipNumber ?: false

    // Parses the server string with the enum's valueOf, which is case-sensitive and throws
    // IllegalArgumentException for an unknown name. "PERSONAL" parses to PERSONAL, while
    // "personal" throws. A null value falls back to PERSONAL.
    val defaultProfileType
        get() = defaultProfileInApp?.let { Customer.ProfileMode.valueOf(it) } ?: Customer.ProfileMode.PERSONAL

    // Private mode is off unless the server explicitly enables it.
    val privateMode
        get() = appPrivateMode ?: false

    // Unlike most flags here, a missing jumio_enabled value defaults to true, so identity scanning
    // stays on unless the server turns it off.
    val isJumioEnabled: Boolean
        get() = jumioEnabled ?: true

    // Instant rentals stay off when instant_unlock_enabled is absent.
    val isInstantRentalEnabled
        get() = instantRentalEnabled ?: false

    // Referrals stay off when enable_referrals is absent.
    val isReferralsEnabled
        get() = enableReferrals ?: false

    // Scheduled rental requests stay off when the master switch is absent.
    val isScheduledRentalRequestsEnabled
        get() = scheduledRentalRequestsMasterEnabled ?: false

    // A missing FAQ URL becomes an empty string rather than null, so callers must check for
    // emptiness instead of null.
    val FAQPageUrl: String
        get() = faqPageUrl ?: ""

    // Prefers tenant_id, then the older tenant key, and throws ServerException with
    // NO_TENANT_PROVIDED only when both are null. For example, tenant_id null with tenant "x"
    // returns "x".
    internal fun tenant() = tenant ?: deprecatedTenant ?: throw ServerException(SdkErrorCode.NO_TENANT_PROVIDED)

    // The measurement system chosen by the server's units key; the property is null if the key is
    // missing.
    enum class UnitType {
        // Gson maps the lowercase JSON value "metric" to this constant through its SerializedName.
        @Expose
        @SerializedName("metric")
        METRIC,

        @Expose
        @SerializedName("imperial")
        IMPERIAL
    }

    // Identifies which card processor the client should use for payments.
    enum class PaymentProvider {
        /**
         * Matched from the lowercase JSON string "stripe".
         */
        @Expose
        @SerializedName("stripe")
        STRIPE,

        /**
         * Matched from the lowercase JSON string "braintree".
         */
        @Expose
        @SerializedName("braintree")
        BRAINTREE
    }

    // Names the address inputs the server asks for; the order of the list comes from the payload.
    enum class MailingAddressField {
        /**
         * Here the JSON value is identical to the constant name, so the SerializedName simply
         * restates the default mapping.
         */
        @Expose
        @SerializedName("ADDRESS_LINE_1")
        ADDRESS_LINE_1,

        /**
         * The optional second address line, matched from "ADDRESS_LINE_2".
         */
        @Expose
        @SerializedName("ADDRESS_LINE_2")
        ADDRESS_LINE_2,

        /**
         * Matched from "CITY".
         */
        @Expose
        @SerializedName("CITY")
        CITY,

        /**
         * Matched from "STATE"; the state_codes_csv property is a separate string field and is not
         * linked to this constant by any code here.
         */
        @Expose
        @SerializedName("STATE")
        STATE,

        /**
         * Matched from "POSTCODE".
         */
        @Expose
        @SerializedName("POSTCODE")
        POSTCODE
    }
}
