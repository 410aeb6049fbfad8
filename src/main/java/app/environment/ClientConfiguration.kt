/*
 * Holds one environment's client settings as Gson fills them from JSON. Each property is tied to a
 * JSON key by @SerializedName. A key missing from the JSON leaves the property at its initializer:
 * null for the strings and the support mode, false for the flags. Every property is a val with no
 * constructor parameter, so values other than these defaults come from reflective field writes
 * such as Gson's. equals tests the properties one by one, and hashCode folds them in the same
 * order, so configurations with matching values compare equal and hash alike; toString lists the
 * values in that order too.
 */
package app.environment

import com.google.gson.annotations.SerializedName
import com.lordedex.massiv.enumerable.ContactSupportMode

/**
 * Gson can build it through the implicit no-argument constructor, so the property initializers run
 * first and any key present in the JSON then overwrites them; an instance created directly in code
 * is the all-default configuration.
 */
class ClientConfiguration {
    /**
     * The annotation string, not the Kotlin property name, is the key Gson matches, and it is
     * matched exactly as written. Renaming a property leaves parsing unchanged, while editing a
     * key string makes JSON carrying the old key be ignored and the property fall back to its
     * default.
     */
    @SerializedName(value = "env")
    val env: String? = null

    /**
     * Declared near the top but checked and hashed second to last in equals and hashCode; the
     * order there changes the hash value and how early equals can stop, not whether two instances
     * are equal.
     */
    @SerializedName(value = "enable_instant_scheduled_rental")
    val enableInstantScheduledRental: Boolean = false

    /**
     * Private properties are still filled by Gson, which writes fields reflectively whatever their
     * visibility, and they take part in equals, hashCode and toString like the public ones.
     */
    @SerializedName(value = "brandname")
    private val brandname: String? = null

    /**
     * Like enableInstantScheduledRental, this property comes last in the comparison and hash
     * order, not in declaration order.
     */
    @SerializedName(value = "membership_external_url")
    private val membershipExternalUrl: String? = null

    /**
     * Kept as the raw string from the JSON; nothing here checks the pattern, so a malformed format
     * reaches whichever code uses it.
     */
    @SerializedName(value = "default_date_format")
    val defaultDateFormat: String? = null

    @SerializedName(value = "jumio_pre_selected_country")
    val jumioPreSelectedCountry: String? = null

    @SerializedName(value = "jumio_data_center")
    val jumioDataCenter: String? = null

    @SerializedName(value = "yosemite_client_id")
    val yosemiteClientId: String? = null

    @SerializedName(value = "app_name")
    val appName: String? = null

    /**
     * Stored as given; nothing here checks that it is a well-formed URL or non-empty, and an
     * absent key leaves null.
     */
    @SerializedName(value = "endpoint_url")
    val endpointUrl: String? = null

    @SerializedName(value = "root_firebase_path")
    private val rootFirebasePath: String? = null

    @SerializedName(value = "microservice_base_url")
    val microserviceBaseUrl: String? = null

    @SerializedName(value = "jumio_api_token")
    val jumioApiToken: String? = null

    @SerializedName(value = "jumio_api_secret")
    val jumioApiSecret: String? = null

    @SerializedName(value = "environment_auth_token")
    val environmentAuthToken: String? = null

    @SerializedName(value = "google_map_api_key")
    val googleMapApiKey: String? = null

    @SerializedName(value = "leanplum_app_id")
    val leanplumAppId: String? = null

    @SerializedName(value = "leanplum_production_key")
    val leanplumProductionKey: String? = null

    @SerializedName(value = "leanplum_development_key")
    val leanplumDevelopmentKey: String? = null

    @SerializedName(value = "has_ota_key_hardware")
    private val hasOtaKeyHardware: Boolean = false

    @SerializedName(value = "is_metric")
    private val isMetric: Boolean = false

    @SerializedName(value = "is_ble_feature_available")
    val isBleFeatureAvailable: Boolean = false

    @SerializedName(value = "is_international_address")
    private val isInternationalAddress: Boolean = false

    @SerializedName(value = "credit_card_zip_required")
    val creditCardZipRequired: Boolean = false

    @SerializedName(value = "is_service_selection_screen_enabled")
    val isServiceSelectionScreenEnabled: Boolean = false

    @SerializedName(value = "is_license_skip_disabled")
    private val isLicenseSkipDisabled: Boolean = false

    @SerializedName(value = "is_actionbar_title_enabled")
    val isActionbarTitleEnabled: Boolean = false

    @SerializedName(value = "is_mixed_menu_title")
    val isMixedMenuTitle: Boolean = false

    /**
     * Gson looks for the key with the exact spelling in the annotation, so the JSON must use that
     * spelling for this flag to be read; a key spelled like the property name would leave it
     * false.
     */
    @SerializedName(value = "toggle_vehicle_detials_visibility")
    private val toggleVehicleDetailsVisibility: Boolean = false

    @SerializedName(value = "pricing_packages_enabled")
    private val pricingPackagesEnabled: Boolean = false

    @SerializedName(value = "yosemite_authentication")
    private val yosemiteAuthentication: Boolean = false

    @SerializedName(value = "is_otakeys_sandbox_environment")
    val isOtaKeysSandboxEnvironment: Boolean = false

    @SerializedName(value = "flag_secure_window_enabled")
    val flagSecureWindowEnabled: Boolean = false

    @SerializedName(value = "show_parking_price")
    val showParkingPrice: Boolean = false

    @SerializedName(value = "show_as_on_drivers_license")
    val showAsOnDriversLicense: Boolean = false

    @SerializedName(value = "enable_adjust_after_consent")
    val enableAdjustAfterConsent: Boolean = false

    /**
     * The only string declared among the flags; hashCode folds it at this same position, between
     * two flag terms, so the two methods stay aligned.
     */
    @SerializedName(value = "adjust_token")
    val adjustToken: String? = null

    @SerializedName(value = "is_parking_rules_screen_shown")
    val isParkingRulesScreenShown: Boolean = false

    @SerializedName(value = "should_agree_and_skip_consent_option")
    val shouldAgreeAndSkipConsentOption: Boolean = false

    @SerializedName(value = "is_leanplum_analytics_enabled")
    val isLeanplumAnalyticsEnabled: Boolean = false

    /**
     * Like the other flags in this run, an absent key reads as false, so a JSON that omits it
     * turns the option off.
     */
    @SerializedName(value = "is_otakeys_enabled")
    val isOtaKeysEnabled: Boolean = false

    @SerializedName(value = "is_mensa_enabled")
    val isMensaEnabled: Boolean = false

    @SerializedName(value = "is_selralin_enabled")
    val isSelralinEnabled: Boolean = false

    @SerializedName(value = "is_invers_cloudboxx_enabled")
    val isInversCloudBoxxEnabled: Boolean = false

    @SerializedName(value = "is_teltonika_fm_enabled")
    val isTeltonikaFmEnabled: Boolean = false

    @SerializedName(value = "is_continental_accm_enabled")
    val isContinentalAccmEnabled: Boolean = false

    @SerializedName(value = "show_parking_code")
    val showParkingCode: Boolean = false

    @SerializedName(value = "show_multipurpose_pin")
    private val showMultipurposePin: Boolean = false

    @SerializedName(value = "enable_sr_direction_button")
    val enableSrDirectionButton: Boolean = false

    @SerializedName(value = "show_buy_packages_gift_icon")
    val showBuyPackagesGiftIcon: Boolean = false

    @SerializedName(value = "show_enter_promos_card")
    val showEnterPromosCard: Boolean = false

    @SerializedName(value = "enable_how_it_works_hamburger")
    val enableHowItWorksHamburger: Boolean = false

    /**
     * Gson converts the JSON value at this key into a ContactSupportMode; when the key is absent
     * the property stays null.
     */
    @SerializedName(value = "contact_support_mode")
    val contactSupportMode: ContactSupportMode? = null

    @SerializedName(value = "nfc_only_mode")
    private val nfcOnlyMode: Boolean = false

    /**
     * Runs a chain of guards in which the first property that differs returns false, so only an
     * instance reaching the else branch has matched on every property. A null or
     * non-ClientConfiguration argument gives false before any property is read.
     */
    override fun equals(other: Any?): Boolean {
        when {
            (this === other) -> {
                // The identity check spares the property-by-property walk when an instance is
                // compared with itself.
                return true
            }
            (other !is ClientConfiguration) -> {
                return false
            }
            (this.env != other.env) -> {
                return false
            }
            (this.brandname != other.brandname) -> {
                return false
            }
            (this.defaultDateFormat != other.defaultDateFormat) -> {
                return false
            }
            (this.jumioPreSelectedCountry != other.jumioPreSelectedCountry) -> {
                return false
            }
            (this.jumioDataCenter != other.jumioDataCenter) -> {
                return false
            }
            (this.yosemiteClientId != other.yosemiteClientId) -> {
                return false
            }
            (this.appName != other.appName) -> {
                return false
            }
            (this.endpointUrl != other.endpointUrl) -> {
                return false
            }
            (this.rootFirebasePath != other.rootFirebasePath) -> {
                return false
            }
            (this.microserviceBaseUrl != other.microserviceBaseUrl) -> {
                return false
            }
            (this.jumioApiToken != other.jumioApiToken) -> {
                return false
            }
            (this.jumioApiSecret != other.jumioApiSecret) -> {
                return false
            }
            (this.environmentAuthToken != other.environmentAuthToken) -> {
                return false
            }
            (this.googleMapApiKey != other.googleMapApiKey) -> {
                return false
            }
            (this.leanplumAppId != other.leanplumAppId) -> {
                return false
            }
            (this.leanplumProductionKey != other.leanplumProductionKey) -> {
                return false
            }
            (this.leanplumDevelopmentKey != other.leanplumDevelopmentKey) -> {
                return false
            }
            (this.hasOtaKeyHardware != other.hasOtaKeyHardware) -> {
                return false
            }
            (this.isMetric != other.isMetric) -> {
                return false
            }
            (this.isBleFeatureAvailable != other.isBleFeatureAvailable) -> {
                return false
            }
            (this.isInternationalAddress != other.isInternationalAddress) -> {
                return false
            }
            (this.creditCardZipRequired != other.creditCardZipRequired) -> {
                return false
            }
            (this.isServiceSelectionScreenEnabled != other.isServiceSelectionScreenEnabled) -> {
                return false
            }
            (this.isLicenseSkipDisabled != other.isLicenseSkipDisabled) -> {
                return false
            }
            (this.isActionbarTitleEnabled != other.isActionbarTitleEnabled) -> {
                return false
            }
            (this.isMixedMenuTitle != other.isMixedMenuTitle) -> {
                return false
            }
            (this.toggleVehicleDetailsVisibility != other.toggleVehicleDetailsVisibility) -> {
                return false
            }
            (this.pricingPackagesEnabled != other.pricingPackagesEnabled) -> {
                return false
            }
            (this.yosemiteAuthentication != other.yosemiteAuthentication) -> {
                return false
            }
            (this.isOtaKeysSandboxEnvironment != other.isOtaKeysSandboxEnvironment) -> {
                return false
            }
            (this.flagSecureWindowEnabled != other.flagSecureWindowEnabled) -> {
                return false
            }
            (this.showParkingPrice != other.showParkingPrice) -> {
                return false
            }
            (this.showAsOnDriversLicense != other.showAsOnDriversLicense) -> {
                return false
            }
            (this.enableAdjustAfterConsent != other.enableAdjustAfterConsent) -> {
                return false
            }
            (this.adjustToken != other.adjustToken) -> {
                return false
            }
            (this.isParkingRulesScreenShown != other.isParkingRulesScreenShown) -> {
                return false
            }
            (this.shouldAgreeAndSkipConsentOption != other.shouldAgreeAndSkipConsentOption) -> {
                return false
            }
            (this.isLeanplumAnalyticsEnabled != other.isLeanplumAnalyticsEnabled) -> {
                return false
            }
            (this.isOtaKeysEnabled != other.isOtaKeysEnabled) -> {
                return false
            }
            (this.isMensaEnabled != other.isMensaEnabled) -> {
                return false
            }
            (this.isSelralinEnabled != other.isSelralinEnabled) -> {
                return false
            }
            (this.isInversCloudBoxxEnabled != other.isInversCloudBoxxEnabled) -> {
                return false
            }
            (this.isTeltonikaFmEnabled != other.isTeltonikaFmEnabled) -> {
                return false
            }
            (this.isContinentalAccmEnabled != other.isContinentalAccmEnabled) -> {
                return false
            }
            (this.showParkingCode != other.showParkingCode) -> {
                return false
            }
            (this.showMultipurposePin != other.showMultipurposePin) -> {
                return false
            }
            (this.enableSrDirectionButton != other.enableSrDirectionButton) -> {
                return false
            }
            (this.showBuyPackagesGiftIcon != other.showBuyPackagesGiftIcon) -> {
                return false
            }
            (this.showEnterPromosCard != other.showEnterPromosCard) -> {
                return false
            }
            (this.enableHowItWorksHamburger != other.enableHowItWorksHamburger) -> {
                return false
            }
            (this.contactSupportMode != other.contactSupportMode) -> {
                return false
            }
            (this.nfcOnlyMode != other.nfcOnlyMode) -> {
                return false
            }
            (this.enableInstantScheduledRental != other.enableInstantScheduledRental) -> {
                return false
            }
            (this.membershipExternalUrl != other.membershipExternalUrl) -> {
                return false
            }
            else -> {
                return true
            }
        }
    }

    // Flags hash as 1 or 0; absent string and enum values hash as 0
    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 fold: each step is result = 31 * result + term. Earlier
        // properties are scaled by higher powers of 31, so swapping two values changes the hash.
        // With every property at its default, all terms are 0 and the result is 0.
        var result: Int = this.env.hashCode()
        result = 31 * result + this.brandname.hashCode()
        result = 31 * result + this.defaultDateFormat.hashCode()
        result = 31 * result + this.jumioPreSelectedCountry.hashCode()
        result = 31 * result + this.jumioDataCenter.hashCode()
        result = 31 * result + this.yosemiteClientId.hashCode()
        result = 31 * result + this.appName.hashCode()
        result = 31 * result + this.endpointUrl.hashCode()
        result = 31 * result + this.rootFirebasePath.hashCode()
        result = 31 * result + this.microserviceBaseUrl.hashCode()
        result = 31 * result + this.jumioApiToken.hashCode()
        result = 31 * result + this.jumioApiSecret.hashCode()
        result = 31 * result + this.environmentAuthToken.hashCode()
        result = 31 * result + this.googleMapApiKey.hashCode()
        result = 31 * result + this.leanplumAppId.hashCode()
        result = 31 * result + this.leanplumProductionKey.hashCode()
        result = 31 * result + this.leanplumDevelopmentKey.hashCode()
        // Int multiplication wraps silently once the fold passes Int.MAX_VALUE, which is expected
        // in a hash and needs no guard.
        result = 31 * result + (if (this.hasOtaKeyHardware) 1 else 0)
        result = 31 * result + (if (this.isMetric) 1 else 0)
        result = 31 * result + (if (this.isBleFeatureAvailable) 1 else 0)
        result = 31 * result + (if (this.isInternationalAddress) 1 else 0)
        result = 31 * result + (if (this.creditCardZipRequired) 1 else 0)
        result = 31 * result + (if (this.isServiceSelectionScreenEnabled) 1 else 0)
        result = 31 * result + (if (this.isLicenseSkipDisabled) 1 else 0)
        result = 31 * result + (if (this.isActionbarTitleEnabled) 1 else 0)
        result = 31 * result + (if (this.isMixedMenuTitle) 1 else 0)
        result = 31 * result + (if (this.toggleVehicleDetailsVisibility) 1 else 0)
        result = 31 * result + (if (this.pricingPackagesEnabled) 1 else 0)
        result = 31 * result + (if (this.yosemiteAuthentication) 1 else 0)
        result = 31 * result + (if (this.isOtaKeysSandboxEnvironment) 1 else 0)
        result = 31 * result + (if (this.flagSecureWindowEnabled) 1 else 0)
        result = 31 * result + (if (this.showParkingPrice) 1 else 0)
        result = 31 * result + (if (this.showAsOnDriversLicense) 1 else 0)
        result = 31 * result + (if (this.enableAdjustAfterConsent) 1 else 0)
        // Folded at the same position adjustToken holds in equals, between the consent flag and
        // the parking-rules flag.
        result = 31 * result + this.adjustToken.hashCode()
        result = 31 * result + (if (this.isParkingRulesScreenShown) 1 else 0)
        result = 31 * result + (if (this.shouldAgreeAndSkipConsentOption) 1 else 0)
        result = 31 * result + (if (this.isLeanplumAnalyticsEnabled) 1 else 0)
        result = 31 * result + (if (this.isOtaKeysEnabled) 1 else 0)
        result = 31 * result + (if (this.isMensaEnabled) 1 else 0)
        result = 31 * result + (if (this.isSelralinEnabled) 1 else 0)
        result = 31 * result + (if (this.isInversCloudBoxxEnabled) 1 else 0)
        result = 31 * result + (if (this.isTeltonikaFmEnabled) 1 else 0)
        result = 31 * result + (if (this.isContinentalAccmEnabled) 1 else 0)
        result = 31 * result + (if (this.showParkingCode) 1 else 0)
        result = 31 * result + (if (this.showMultipurposePin) 1 else 0)
        result = 31 * result + (if (this.enableSrDirectionButton) 1 else 0)
        result = 31 * result + (if (this.showBuyPackagesGiftIcon) 1 else 0)
        result = 31 * result + (if (this.showEnterPromosCard) 1 else 0)
        result = 31 * result + (if (this.enableHowItWorksHamburger) 1 else 0)
        result = 31 * result + this.contactSupportMode.hashCode()
        // Worked example: if nfcOnlyMode is the only non-default value, result is 0 up to here. It
        // becomes 1 after this line, 31 after the next and 961 after the last, since both trailing
        // terms are 0.
        result = 31 * result + (if (this.nfcOnlyMode) 1 else 0)
        result = 31 * result + (if (this.enableInstantScheduledRental) 1 else 0)
        result = 31 * result + this.membershipExternalUrl.hashCode()
        return result
    }

    /**
     * Joins each property as label=value, in equals order, inside ClientConfiguration(...); null
     * values print as the text null and flags as true or false. Labels are literal text in this
     * string, not derived from the properties, so renaming a property does not change its label.
     */
    override fun toString(): String {
        return "ClientConfiguration(env=" + this.env + ", brandname=" + this.brandname + ", defaultDateFormat=" + this.defaultDateFormat + ", jumioPreSelectedCountry=" + this.jumioPreSelectedCountry + ", jumioDataCenter=" + this.jumioDataCenter + ", yosemiteClientId=" + this.yosemiteClientId + ", appName=" + this.appName + ", endpointUrl=" + this.endpointUrl + ", rootFirebasePath=" + this.rootFirebasePath + ", microserviceBaseUrl=" + this.microserviceBaseUrl + ", jumioApiToken=" + this.jumioApiToken + ", jumioApiSecret=" + this.jumioApiSecret + ", environmentAuthToken=" + this.environmentAuthToken + ", googleMapApiGoogleMapApiKey=" + this.googleMapApiKey + ", leanplumAppId=" + this.leanplumAppId + ", leanplumProdKey=" + this.leanplumProductionKey + ", leanplumDevKey=" + this.leanplumDevelopmentKey + ", hasOtaKeyHardware=" + this.hasOtaKeyHardware + ", isMetric=" + this.isMetric + ", isBleFeatureAvailable=" + this.isBleFeatureAvailable + ", isInternationalAddress=" + this.isInternationalAddress + ", creditCardZipRequired=" + this.creditCardZipRequired + ", isServicSelectionScreenEnabled=" + this.isServiceSelectionScreenEnabled + ", isLicenseSkipDisabled=" + this.isLicenseSkipDisabled + ", isActionbarTitleEnabled=" + this.isActionbarTitleEnabled + ", isMixedMenuTitle=" + this.isMixedMenuTitle + ", toggleVehicleDetailsVisibility=" + this.toggleVehicleDetailsVisibility + ", pricingPackagesEnabled=" + this.pricingPackagesEnabled + ", yosemiteAuthentication=" + this.yosemiteAuthentication + ", isOtaKeysSandboxEnvironments=" + this.isOtaKeysSandboxEnvironment + ", flagSecureWindowEnabled=" + this.flagSecureWindowEnabled + ", showParkingPrice=" + this.showParkingPrice + ", showAsOnDriversLicense=" + this.showAsOnDriversLicense + ", enableAdjustAfterConsent=" + this.enableAdjustAfterConsent + ", adjustToken=" + this.adjustToken + ", isParkingRulesScreenShown=" + this.isParkingRulesScreenShown + ", shouldAgreeAndSkipConsentOptionScreen=" + this.shouldAgreeAndSkipConsentOption + ", isLeanplumAnalyticsEnabled=" + this.isLeanplumAnalyticsEnabled + ", isOtaKeysEnabled=" + this.isOtaKeysEnabled + ", isMensaEnabled=" + this.isMensaEnabled + ", isSelralinEnabled=" + this.isSelralinEnabled + ", isInversCloudBoxxEnabled=" + this.isInversCloudBoxxEnabled + ", isTeltonikaFMEnabled=" + this.isTeltonikaFmEnabled + ", isContinentalACCMEnabled=" + this.isContinentalAccmEnabled + ", showParkingCode=" + this.showParkingCode + ", showMultipurposePin=" + this.showMultipurposePin + ", isSrDirectionButtonEnabled=" + this.enableSrDirectionButton + ", showBuyPackagesGiftIcon=" + this.showBuyPackagesGiftIcon + ", showEnterPromosCard=" + this.showEnterPromosCard + ", enableHowItWorksHamburger=" + this.enableHowItWorksHamburger + ", contactSupportMode=" + this.contactSupportMode + ", nfcOnlyMode=" + this.nfcOnlyMode + ", enabledInstantScheduledRental=" + this.enableInstantScheduledRental + ", membershipExternalUrl=" + this.membershipExternalUrl + ")"
    }
}
