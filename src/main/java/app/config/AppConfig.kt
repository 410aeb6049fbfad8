/*
 * Holds the app's process-wide settings in one singleton, filled by loadFromResources and partly
 * overwritten by applyAgencyConfig. loadFromResources asks the environment store for the
 * switcher's current environment. When one exists and the tenant switcher flag is on, a
 * ConfigLoader built from it supplies values, and Android resources fill any value the config
 * leaves null, or every value when no config is loaded. Several flags are always read from
 * resources alone. applyAgencyConfig replaces the endpoint, gateway, auth token and display name,
 * and marks the config as loaded.
 */
package app.config

import android.content.Context
import android.content.res.Resources
import app.agency.AgencyConfig
import app.environment.ConfigLoader
import app.environment.Environment
import app.environment.EnvironmentStore
import app.environment.SwitcherEnvironment
import com.jumio.core.enums.JumioDataCenter
import com.lordedex.massiv.enumerable.ContactSupportMode
import com.toyotaconnected.share.R
import kotlin.properties.Delegates

/**
 * Application wide configurations.
 */
object AppConfig {
    /**
     * Each lateinit property throws UninitializedPropertyAccessException if read before a loader
     * assigns it; most are set only by loadFromResources.
     */
    lateinit var appName: String
        private set

    /**
     * Unlike the other strings this has an initial value, so it can be read before any load; only
     * applyAgencyConfig ever assigns it, never loadFromResources.
     */
    var agencyDisplayName: String = ""
        private set

    lateinit var defaultDateFormat: String
        private set

    lateinit var jumioPreselectedCountry: String
        private set

    lateinit var jumioApiSecret: String
        private set
    lateinit var jumioApiToken: String
        private set

    /**
     * Both loaders write this field, so whichever of loadFromResources and applyAgencyConfig runs
     * last decides its value.
     */
    lateinit var endPointUrl: String
        private set

    lateinit var microserviceBaseUrl: String
        private set

    lateinit var appVersion: String
        private set
    lateinit var environmentAuthToken: String
        private set

    lateinit var googleMapsApiKey: String
        private set

    lateinit var leanplumAppId: String
        private set

    lateinit var leanplumProdKey: String
        private set

    lateinit var leanplumDevKey: String
        private set

    lateinit var adjustToken: String
        private set

    /**
     * Delegates.notNull properties throw IllegalStateException when read before loadFromResources
     * assigns them, so every flag below depends on that call having run.
     */
    var creditCardZipRequired by Delegates.notNull<Boolean>()
        private set
    var isLeanplumAnalyticsEnabled by Delegates.notNull<Boolean>()
        private set
    var isOTAKeysEnabled by Delegates.notNull<Boolean>()
        private set
    var isMensaEnabled by Delegates.notNull<Boolean>()
        private set
    var isSelralinEnabled by Delegates.notNull<Boolean>()
        private set
    var isInversCloudBoxxEnabled by Delegates.notNull<Boolean>()
        private set
    var isTeltonikaFMEnabled by Delegates.notNull<Boolean>()
        private set
    var isContinentalACCMEnabled by Delegates.notNull<Boolean>()
        private set
    var isAllButtonTextCaps by Delegates.notNull<Boolean>()
        private set
    var switcherEnabled by Delegates.notNull<Boolean>()
        private set
    var isServiceSelectionScreenEnabled by Delegates.notNull<Boolean>()
        private set
    var showParkingPrice by Delegates.notNull<Boolean>()
        private set
    var showAsOnDriversLicense by Delegates.notNull<Boolean>()
        private set
    /**
     * Filled from the config's enableAdjustAfterConsent value, which has a different name, with
     * the Adjust GDPR resource as fallback.
     */
    var isGDPRCompliant by Delegates.notNull<Boolean>()
        private set
    var shouldShowParkingRulesScreen by Delegates.notNull<Boolean>()
        private set
    var shouldAgreeAndSkipConsentOptionScreen by Delegates.notNull<Boolean>()
        private set
    var isSecureWindowEnabled by Delegates.notNull<Boolean>()
        private set
    var isActionBarTitleEnabled by Delegates.notNull<Boolean>()

    /** Whether fare estimates are shown for scheduled rentals. */
    var isFareEstimateEnabled by Delegates.notNull<Boolean>()
        private set
    var isMixedMenuTitle by Delegates.notNull<Boolean>()
        private set
    var isOtaKeysSandboxEnvironment by Delegates.notNull<Boolean>()
        private set
    var isBLEFeatureEnabled by Delegates.notNull<Boolean>()
        private set
    var shouldShowParkingCode by Delegates.notNull<Boolean>()
        private set
    var enableSRDirectionButton by Delegates.notNull<Boolean>()
        private set
    var shouldShowBuyPackagesGiftIcon by Delegates.notNull<Boolean>()
        private set
    var shouldShowEnterPromoCards by Delegates.notNull<Boolean>()
        private set
    var howItWorksHamburgerMenuEnabled by Delegates.notNull<Boolean>()
        private set
    var isInstantScheduleRentalEnabled by Delegates.notNull<Boolean>()
        private set
    /**
     * Comes from the tenant selector resource flag and ignores any switcher config;
     * isScheduleHidden simply returns it.
     */
    var isG2App by Delegates.notNull<Boolean>()
        private set

    /** Scheduled rentals are switched off in this app: the selection sheet offers no schedule section. */
    var isScheduleDisabled by Delegates.notNull<Boolean>()
        private set

    /** G2 apps switch between drive and schedule on the map itself, so the selection sheet's own schedule section stays hidden. */
    val isScheduleHidden: Boolean
        get() = isG2App
    var isFirestoreSDKEnabled by Delegates.notNull<Boolean>()
        private set
    var isJumioSDKEnabled by Delegates.notNull<Boolean>()
        private set
    var isAdjustSDKEnabled by Delegates.notNull<Boolean>()
        private set
    var isBranchSDKEnabled by Delegates.notNull<Boolean>()
        private set
    var isLeanPlumSDKEnabled by Delegates.notNull<Boolean>()
        private set
    var isBraintreeSDKEnabled by Delegates.notNull<Boolean>()
        private set
    var isStripeSDKEnabled by Delegates.notNull<Boolean>()
        private set
    var enableSendPushNotificationToken by Delegates.notNull<Boolean>()
        private set
    var showLegacySRFlow by Delegates.notNull<Boolean>()
        private set
    var showCommunitySelectionScreen by Delegates.notNull<Boolean>()
        private set
    var enableRouteToStation by Delegates.notNull<Boolean>()
        private set

    /**
     * Assigned only when isJumioSDKEnabled is true, so reading it while Jumio is disabled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var jumioDataCenter: JumioDataCenter
        private set
    /**
     * Taken as-is from the config when present, otherwise parsed by name from a resource string.
     */
    lateinit var contactSupportMode: ContactSupportMode
        private set

    lateinit var membershipExternalURL: String
        private set

    /**
     * Only applyAgencyConfig sets this; loadFromResources leaves it false even after filling every
     * value.
     */
    var hasConfigLoaded = false
        private set

    /**
     * Overwrites four values with agency data and flags the config as loaded. If loadFromResources
     * runs afterwards, it replaces the endpoint, gateway URL and auth token again, but leaves the
     * display name and the loaded flag untouched.
     */
    fun applyAgencyConfig(agencyConfig: AgencyConfig) {
        endPointUrl = agencyConfig.baseUrl
        microserviceBaseUrl = agencyConfig.gatewayUrl
        environmentAuthToken = agencyConfig.authToken
        agencyDisplayName = agencyConfig.agencyDisplayName
        hasConfigLoaded = true
    }

    fun loadFromResources(context: Context) {
        // The cast requires the store instance to be a SwitcherEnvironment; any other type throws
        // ClassCastException. A null environment means no switcher config is used.
        val environment: Environment? =
            (EnvironmentStore.getInstance(context.applicationContext) as SwitcherEnvironment).environment
        val resources = context.resources
        // Assigned before the when below, because the config is only loaded when this flag is
        // true.
        switcherEnabled = resources.getBoolean(R.bool.TENANT_SWITCHER_ENABLED)
        // Example: with the switcher flag false, or with no current environment, config is null
        // and every later config?.x ?: resource line falls through to the resource value.
        val config =
            when {
                environment != null && switcherEnabled -> {
                    ConfigLoader(resources, environment).loadConfiguration()
                }
                else -> null
            }
        // Each elvis fallback also covers a loaded config that holds null for that field, so one
        // load can mix config and resource values.
        appName = config?.appName ?: resources.getString(R.string.DISPLAY_NAME)
        defaultDateFormat = config?.defaultDateFormat ?: resources.getString(R.string.DEFAULT_DATE_FORMAT)
        jumioPreselectedCountry = config?.jumioPreSelectedCountry ?: resources.getString(R.string.JUMIO_PRESELECTED_COUNTRY)
        jumioApiSecret =
            config?.jumioApiSecret ?: "YOUR_JUMIO_API_SECRET"
        jumioApiToken = config?.jumioApiToken ?: "YOUR_JUMIO_API_TOKEN"
        endPointUrl = config?.endpointUrl ?: resources.getString(R.string.ENDPOINT_URL)
        microserviceBaseUrl = config?.microserviceBaseUrl
            ?: resources.getString(R.string.MICROSERVICE_BASE_URL)
        // The app version always comes from resources, whether or not a config was loaded.
        appVersion = resources.getString(R.string.data_pipeline_app_version)
        environmentAuthToken = config?.environmentAuthToken ?: resources.getString(R.string.ENVIRONMENT_AUTH_TOKEN)
        googleMapsApiKey = config?.googleMapApiKey ?: resources.getString(R.string.google_map_api_key)
        leanplumAppId = config?.leanplumAppId ?: "YOUR_LEANPLUM_APP_ID"
        leanplumProdKey = config?.leanplumProductionKey ?: "null"
        leanplumDevKey = config?.leanplumDevelopmentKey ?: "null"
        adjustToken = config?.adjustToken ?: ""
        // valueOf throws IllegalArgumentException when the resource string matches no
        // ContactSupportMode constant name; the config path skips that parse.
        contactSupportMode = config?.contactSupportMode
            ?: ContactSupportMode.valueOf(resources.getString(R.string.CONTACT_SUPPORT_MODE))

        creditCardZipRequired = config?.creditCardZipRequired ?: resources.getBoolean(R.bool.ANDROID_SETTINGS_CREDIT_CARD_ZIP_REQUIRED)
        isLeanplumAnalyticsEnabled = config?.isLeanplumAnalyticsEnabled ?: resources.getBoolean(R.bool.ENABLED_SDKS_LEANPLUM)
        // This fallback reads a boolean from a different library's R class than the other flags
        // use.
        isOTAKeysEnabled = config?.isOtaKeysEnabled ?: resources.getBoolean(com.lordedex.api.R.bool.ENABLED_SDKS_OTAKEYS)
        isMensaEnabled = config?.isMensaEnabled ?: resources.getBoolean(R.bool.ENABLED_SDKS_MENSA)
        isSelralinEnabled = config?.isSelralinEnabled ?: resources.getBoolean(R.bool.ENABLED_SDKS_SELRALIN)
        isInversCloudBoxxEnabled = config?.isInversCloudBoxxEnabled ?: resources.getBoolean(R.bool.ENABLED_SDKS_INVERS_CLOUDBOXX)
        isTeltonikaFMEnabled = config?.isTeltonikaFmEnabled ?: resources.getBoolean(R.bool.ENABLED_SDKS_TELTONIKA_FM)
        isContinentalACCMEnabled = config?.isContinentalAccmEnabled ?: resources.getBoolean(R.bool.ENABLED_SDKS_CONTINENTAL_ACCM)
        // Resource-only: a loaded config has no effect on button caps.
        isAllButtonTextCaps = resources.getBoolean(R.bool.ALL_BUTTONS_TEXT_CAPS)
        isServiceSelectionScreenEnabled = config?.isServiceSelectionScreenEnabled ?: resources.getBoolean(R.bool.IS_SERVICE_SELECTION_SCREEN_ENABLED)
        showParkingPrice = config?.showParkingPrice ?: resources.getBoolean(R.bool.ANDROID_SETTINGS_SHOW_PARKING_PRICE)
        showAsOnDriversLicense = config?.showAsOnDriversLicense ?: resources.getBoolean(R.bool.SHOW_AS_ON_DRIVERS_LICENSE)
        isGDPRCompliant = config?.enableAdjustAfterConsent ?: resources.getBoolean(R.bool.ADJUST_IS_GDPR_COMPLIANT)
        shouldShowParkingRulesScreen = config?.isParkingRulesScreenShown ?: resources.getBoolean(R.bool.IS_PARKING_RULE_ENABLED)
        shouldAgreeAndSkipConsentOptionScreen = config?.shouldAgreeAndSkipConsentOption ?: resources.getBoolean(R.bool.SHOULD_AGREE_AND_SKIP_CONSENT_OPTIONS)
        isSecureWindowEnabled = config?.flagSecureWindowEnabled ?: resources.getBoolean(R.bool.FLAG_SECURE_WINDOW_ENABLED)
        isActionBarTitleEnabled = config?.isActionbarTitleEnabled ?: resources.getBoolean(R.bool.ANDROID_SETTINGS_IS_ACTIONBAR_TITLE_ENABLED)
        // Resource-only, like the schedule, membership and SDK flags further down.
        isFareEstimateEnabled = resources.getBoolean(R.bool.ANDROID_SETTINGS_SHOW_FARE_ESTIMATE)
        isMixedMenuTitle = config?.isMixedMenuTitle ?: resources.getBoolean(R.bool.ANDROID_SETTINGS_IS_MIXED_MENU_TITLE)
        isOtaKeysSandboxEnvironment = config?.isOtaKeysSandboxEnvironment ?: resources.getBoolean(R.bool.OTAKEYS_SERVER_TYPE_SANDBOX)
        isBLEFeatureEnabled = config?.isBleFeatureAvailable ?: resources.getBoolean(R.bool.ANDROID_SETTINGS_IS_BLE_FEATURE_AVAILABLE)
        shouldShowParkingCode = config?.showParkingCode ?: resources.getBoolean(R.bool.SHOW_PARKING_CODE)
        enableSRDirectionButton = config?.enableSrDirectionButton ?: resources.getBoolean(R.bool.SHOW_DIRECTIONS_BUTTON)
        shouldShowBuyPackagesGiftIcon = config?.showBuyPackagesGiftIcon ?: resources.getBoolean(R.bool.SHOW_BUY_PACKAGES_ICON_ON_MAP)
        shouldShowEnterPromoCards = config?.showEnterPromosCard ?: resources.getBoolean(R.bool.SHOW_ENTER_PROMOS_CARD)
        howItWorksHamburgerMenuEnabled = config?.enableHowItWorksHamburger ?: resources.getBoolean(R.bool.ANDROID_SETTINGS_ENABLE_HOW_IT_WORKS_HAMBURGER)
        isInstantScheduleRentalEnabled = config?.enableInstantScheduledRental ?: resources.getBoolean(R.bool.ENABLE_INSTANT_SCHEDULED_RENTAL)

        // Looked up only; the result is not kept
        config?.yosemiteClientId ?: resources.getString(R.string.YOSEMITE_CLIENT_ID)
        isG2App = resources.getBoolean(R.bool.TENANT_SELECTOR_ENABLED)
        isScheduleDisabled = resources.getBoolean(R.bool.SCHEDULE_DISABLED)
        membershipExternalURL = resources.getString(R.string.MEMBERSHIP_EXTERNAL_URL)

        // Looked up only; the result is not kept
        config?.env ?: resources.getString(R.string.ENVIRONMENT)

        isFirestoreSDKEnabled = resources.getBoolean(R.bool.ENABLED_SDKS_FIRESTORE)
        isJumioSDKEnabled = resources.getBoolean(R.bool.ENABLED_SDKS_JUMIO)
        // The data center name is parsed only inside this branch; valueOf throws
        // IllegalArgumentException if the config or resource name matches no JumioDataCenter
        // constant.
        if (isJumioSDKEnabled) {
            jumioDataCenter = JumioDataCenter.valueOf(config?.jumioDataCenter ?: resources.getString(R.string.JUMIO_DATACENTER))
        }
        // The SDK switches from here on ignore the config entirely, so a switcher config cannot
        // turn them on or off.
        isAdjustSDKEnabled = resources.getBoolean(R.bool.ENABLED_SDKS_ADJUST)
        isLeanPlumSDKEnabled = resources.getBoolean(R.bool.ENABLED_SDKS_LEANPLUM)
        isBranchSDKEnabled = resources.getBoolean(R.bool.ENABLED_SDKS_BRANCH)
        isBraintreeSDKEnabled = resources.getBoolean(R.bool.ENABLED_SDKS_BRAINTREE)
        isStripeSDKEnabled = resources.getBoolean(R.bool.ENABLED_SDKS_STRIPE)

        // These flow and routing flags are likewise read only from resources.
        enableSendPushNotificationToken = resources.getBoolean(R.bool.ENABLE_SEND_PUSH_NOTIFICATION_TOKEN)
        showLegacySRFlow = resources.getBoolean(R.bool.SHOW_LEGACY_SR_FLOW)
        showCommunitySelectionScreen = resources.getBoolean(R.bool.SHOW_COMMUNITY_SELECTOR_SCREEN)
        enableRouteToStation = resources.getBoolean(R.bool.SHOW_ROUTE_TO_STATION)
    }
}
