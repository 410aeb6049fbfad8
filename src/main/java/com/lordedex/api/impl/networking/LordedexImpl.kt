package com.lordedex.api.impl.networking

import android.app.Application
import android.content.Context

import com.lordedex.api.GlobalConfig
import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.analytics.reporting.CrashReporter
import com.lordedex.api.ble.receiver.BluetoothStateReceiver
import com.lordedex.api.data.database.LordedexDatabase
import com.lordedex.api.data.network.managers.AuthenticationManager
import com.lordedex.api.data.network.managers.CustomerManager
import com.lordedex.api.data.network.managers.HardwareManager
import com.lordedex.api.domain.verification.IdentityVerificationRepository
import com.lordedex.api.domain.verification.IdentityVerificationStatus
import com.lordedex.api.impl.cache.damage.DamageDao
import com.lordedex.api.impl.events.firebase.rental.RentalFirebaseObservableFactory
import com.lordedex.api.impl.networking.repository.GeofencesRepository
import com.lordedex.api.impl.networking.repository.PaymentRepository
import com.lordedex.api.impl.networking.repository.PolicyDocumentsRepository
import com.lordedex.api.impl.networking.repository.PromoCodeRepository
import com.lordedex.api.impl.networking.repository.TripActivityRepository
import com.lordedex.api.impl.networking.repository.carsharingservice.CarsharingServiceRepository
import com.lordedex.api.impl.networking.repository.customer.CustomerAuthenticationRepository
import com.lordedex.api.impl.networking.repository.market.MarketOperationsHelper
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.networking.repository.settings.SettingsRepository
import com.lordedex.api.impl.networking.repository.stations.StationsRepository
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.RegistrationAllowedMessage
import com.lordedex.api.impl.responses.RegistrationStepsResponse
import com.lordedex.api.impl.responses.ReferralsConfiguration
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.ReservationStepsResponse
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.responses.UpgradeType
import com.lordedex.api.impl.utils.AppUpgradeVerifier
import com.lordedex.api.impl.utils.AuthenticationUtils
import com.lordedex.api.impl.utils.Expiration
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.RetrofitClient
import com.lordedex.api.impl.utils.SdkSupportUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.date.DateProvider
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.cache.generic.GenericCacheManager
import com.lordedex.api.interfaces.models.AppUpgradeRequirement
import com.lordedex.api.offline.objectcache.CarsharingServiceResponseCache
import com.lordedex.api.offline.objectcache.CustomerCache
import com.lordedex.api.offline.objectcache.EndRentalWithoutNetworkCache
import com.lordedex.api.offline.objectcache.FacilityCache
import com.lordedex.api.offline.objectcache.MarketCache
import com.lordedex.api.offline.objectcache.RentalCache
import com.lordedex.api.offline.objectcache.ServicesCache
import com.lordedex.api.offline.objectcache.VehicleLocationFeedbackCache

import java.util.Date

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import timber.log.Timber

open class LordedexImpl internal constructor(
    private val rentalCache: RentalCache,
    private val applicationContext: Application,
    crashReporter: CrashReporter,
    private val config: GlobalConfig,
    httpClient: RetrofitClient,
    private val authenticationUtils: AuthenticationUtils,
    private val analyticsHandler: AnalyticsHandler,
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    private val servicesCache: ServicesCache,
    private val facilityCache: FacilityCache,
    private val vehicleLocationFeedbackCache: VehicleLocationFeedbackCache,
    private val appUpgradeVerifier: AppUpgradeVerifier,
    private val dateProvider: DateProvider,
    private val locationUtil: LocationUtil,
    private val carsharingServiceResponseCache: CarsharingServiceResponseCache,
    private val rentalFirebaseObservableFactory: RentalFirebaseObservableFactory,
    marketOperationsHelper: MarketOperationsHelper,
    bluetoothStateReceiver: BluetoothStateReceiver,
    database: LordedexDatabase,
    private val firebaseUtil: FirebaseUtil = FirebaseUtil,
    private val endRentalWithoutNetworkCache: EndRentalWithoutNetworkCache
) : NetworkingBaseImpl<RetrofitCalls>(httpClient, RetrofitCalls::class.java), Lordedex {

    /**
     * SupervisorJob keeps a failing child coroutine from cancelling the other work started in
     * lordedexScope.
     */
    private val lordedexJob: CompletableJob = SupervisorJob()
    /**
     * Work launched here without its own dispatcher runs on the main thread.
     */
    private val lordedexScope: CoroutineScope = CoroutineScope(Dispatchers.Main + lordedexJob)
    private val lordedexDatabase: LordedexDatabase = database
    private val customerCache: CustomerCache = database.customerCacheDao()

    /**
     * This holds null until a customer state is published.
     */
    private val _loggedInCustomerFlow: MutableStateFlow<SdkCustomerState?> = MutableStateFlow(null)
    private var initializedWithServices: Boolean = false
    /**
     * This is built before settingsRepository, which depends on it. The settingsProvider lambda
     * breaks that cycle by reading settingsRepository only when it is called, so it must not be
     * called before construction finishes.
     */
    private val customerAuthenticationRepository = CustomerAuthenticationRepository(
        authenticationUtils = authenticationUtils,
        settingsProvider = {
            runBlocking(Dispatchers.Default) {
                // runBlocking blocks the calling thread until the settings fetch completes on
                // Dispatchers.Default.
                settingsRepository.getSettings()
            }
        },
        loggedInCustomerFlowProvider = {
            loggedInCustomerFlow
        },
        externalScope = lordedexScope,
        client = httpClient,
        lordedexDatabase = lordedexDatabase
    )

    /**
     * This takes the customerAuthenticationRepository built above, which reaches this instance
     * back through its settingsProvider.
     */
    private val settingsRepository = SettingsRepository(
        config = config,
        httpClient = httpClient,
        externalScope = lordedexScope,
        customerAuthenticationRepository = customerAuthenticationRepository,
        marketOperationsHelper = marketOperationsHelper,
        bluetoothStateReceiver = bluetoothStateReceiver,
        sdkSupportUtil = SdkSupportUtil,
        dataStore = database.localSettingsDao()
    )

    private val marketCache: MarketCache = database.marketCacheDao()
    private val marketRepository = MarketRepository(
        locationUtil,
        customerAuthenticationRepository,
        config,
        httpClient,
        crashReporter
    )
    private val stationsRepository = StationsRepository(
        httpClient,
        customerAuthenticationRepository,
        locationUtil,
        SdkSupportUtil
    )
    private val carsharingServiceRepository = CarsharingServiceRepository(
        httpClient,
        customerAuthenticationRepository,
        locationUtil,
        config.defaultCluster,
        config
    )
    private val genericCacheManager = GenericCacheManager(database.genericCacheDao())

    private val hardwareManager = HardwareManager(
        customerAuthenticationRepository,
        httpClient
    )
    private val geofencesRepository = GeofencesRepository(
        customerAuthenticationRepository,
        httpClient
    )
    private val tripActivityRepository = TripActivityRepository(
        customerAuthenticationRepository,
        httpClient
    )
    private val policyDocumentsRepository = PolicyDocumentsRepository(
        customerAuthenticationRepository,
        httpClient
    )

    private val damageDao: DamageDao = database.damageDao()
    private val identityVerificationRepository: IdentityVerificationRepository = IdentityVerificationRepository.CloudGateKeeper()
    private val paymentRepository = PaymentRepository(
        customerAuthenticationRepository,
        httpClient,
        config.defaultCluster,
        config
    )
    private val promoCodeRepository = PromoCodeRepository(
        customerAuthenticationRepository,
        httpClient
    )

    private val authenticationManager = AuthenticationManager(
        httpClient,
        settingsRepository,
        customerAuthenticationRepository,
        analyticsHandler
    )

    /**
     * settingsRepository fills two separate constructor parameters of CustomerManager.
     */
    private val customerManager = CustomerManager(
        httpClient,
        AsyncRequestManager(
            httpClient,
            createAsyncRequestFactory,
            this.authenticationUtils,
            rentalCache
        ),
        config,
        this.authenticationUtils,
        rentalCache,
        servicesCache,
        carsharingServiceResponseCache,
        facilityCache,
        vehicleLocationFeedbackCache,
        settingsRepository,
        customerAuthenticationRepository,
        settingsRepository,
        locationUtil,
        authenticationManager,
        analyticsHandler
    )

    /*Request cancellation per generic cache CRUD method has not been implemented.
     */
    override suspend fun login(context: Context, username: String, password: String) {
        authenticationManager.login(context, username, password)
    }

    override suspend fun orderRfidCard(cardNumber: String) {
        customerManager.orderRFIDCard(cardNumber, locationUtil.localeString)
    }

    override suspend fun oauthLogin(
        context: Context,
        userId: String,
        token: String,
        provider: String
    ) {
        authenticationManager.oauthLogin(context, userId, token, provider)
    }

    override suspend fun resendMfaCode(context: Context) {
        authenticationManager.resendMfaCode(context)
    }

    override suspend fun getReferralsConfiguration(): ReferralsConfiguration {
        return customerManager.getReferralsConfiguration()
    }

    override suspend fun getReservationSteps(): ReservationStepsResponse {
        return customerManager.getReservationSteps()
    }

    override suspend fun getCacheForType(clazz: Class<*>): List<Any>? =
        genericCacheManager.getAllCacheOfType(clazz)

    override suspend fun saveCacheData(`object`: Any, clazz: Class<*>): Long =
        genericCacheManager.addCache(`object`, clazz)

    override suspend fun getCacheData(id: Long, clazz: Class<*>): Any? =
        genericCacheManager.getCache(id, clazz)

    /**
     * The id moves to the last position here, so the arguments are reordered on purpose.
     */
    override suspend fun updateCacheData(id: Long, `object`: Any, clazz: Class<*>) =
        genericCacheManager.updateCache(`object`, clazz, id)

    override suspend fun clearCacheForType(clazz: Class<*>) =
        genericCacheManager.clearAllCache(clazz)

    override suspend fun clearCacheData(id: Long, clazz: Class<*>) =
        genericCacheManager.clearCache(id, clazz)

    override suspend fun clearGenericCacheTable() = genericCacheManager.clearTable()

    override suspend fun createDriverLicense(
        driverLicenseNumber: String,
        driverLicenseExpiryDate: Date,
        dateOfBirth: Date,
        driverLicenseIssueState: String?
    ) {
        customerManager.createDriverLicense(
            driverLicenseNumber,
            driverLicenseExpiryDate,
            dateOfBirth,
            driverLicenseIssueState
        )
    }

    override suspend fun getCustomer(): Customer {
        return authenticationManager.getCustomer(applicationContext)
    }

    override suspend fun getCurrentCustomerVerificationStatus(): IdentityVerificationStatus {
        return customerManager.getCurrentCustomerVerificationStatus()
    }

    override suspend fun linkBusinessProfile(businessProfileName: String) {
        customerManager.linkBusinessProfile(businessProfileName)
    }

    override suspend fun getRegistrationAllowedMessage(
        latitude: Double,
        longitude: Double
    ): RegistrationAllowedMessage {
        return customerManager.getRegistrationAllowedMessage(
            latitude,
            longitude
        )
    }

    override suspend fun signUp(
        context: Context,
        registrationRequest: RegistrationUserInfoStepRequest?
    ) {
        authenticationManager.signUp(context, registrationRequest)
    }

    override suspend fun resendActivationCode() {
        customerManager.resendActivationCode(
            settings.customerVerificationEnabled,
            settings.customerVerificationMode
        )
    }

    override suspend fun sendPasswordResetLink(
        customerEmail: String,
        baseLinkURL: String
    ) = customerManager.sendPasswordResetLink(customerEmail, baseLinkURL)

    override suspend fun getRegistrationSteps(): RegistrationStepsResponse {
        return customerManager.getRegistrationSteps()
    }

    /**
     * Reading this before the first getSettings call throws UninitializedPropertyAccessException,
     * because the backing field is lateinit.
     */
    private val settingsStateFlow: StateFlow<Settings>
        get() = _settingsStateFlow

    private lateinit var _settingsStateFlow: MutableStateFlow<Settings>

    override suspend fun getSettings(): Settings {
        val settings = settingsRepository.getSettings()
        // The state flow is created lazily on the first successful settings fetch
        if (::_settingsStateFlow.isInitialized) {
            // StateFlow drops a value equal to the current one, so refetching identical settings
            // notifies no collector.
            _settingsStateFlow.value = settings
        } else {
            _settingsStateFlow = MutableStateFlow(settings)
        }
        return settings
    }

    private val loggedInCustomerFlow: StateFlow<SdkCustomerState?>
        get() = _loggedInCustomerFlow

    private var appUpgradeRequirement: Expiration<AppUpgradeRequirement>? = null

    /**
     * The first upgrade type that has a newer version and is FORCE or SUGGEST decides the result,
     * so list order matters. A SUGGEST entry listed before a FORCE entry returns Suggested. An
     * empty list, a null app version, or no matching type gives None.
     */
    private fun fetchAppUpgradeRequirement(): AppUpgradeRequirement {

        val upgradeTypes = execute(
            retrofitCalls.shouldUpgradeApp()
        )

        upgradeTypes.forEach { type ->
            val appVersion = SdkSupportUtil.appVersionName
            // Without an app version name no type can be compared, so every entry is skipped.
            if (appVersion != null) {
                // The current date is passed as the check date on every call. Any last-check
                // throttling is left to existsNewerVersion.
                val lastCheckDate = dateProvider.currentDate()
                when (appUpgradeVerifier.existsNewerVersion(
                    type,
                    appVersion,
                    lastCheckDate
                )) {
                    true -> when (type.updateType) {
                        // A missing message or URL becomes an empty string instead of null.
                        UpgradeType.UpdateType.FORCE -> return AppUpgradeRequirement.Required(
                            type.message.orEmpty(),
                            type.appUrl.orEmpty()
                        )
                        UpgradeType.UpdateType.SUGGEST -> return AppUpgradeRequirement.Suggested(
                            type.message.orEmpty(),
                            type.appUrl.orEmpty()
                        )
                        else -> {}
                    }
                    else -> {}
                }
            }
        }
        return AppUpgradeRequirement.None
    }

    /**
     * This does nothing when no customer is logged in.
     */
    private fun sendRentalAnalytics(rental: Rental) {
        val customer = loggedInCustomer
        if (customer != null) {
            analyticsHandler.sendRentalAnalytics(latLng, customer, rental)
        }
    }

    /**
     * Tokens are read from SdkSupportUtil rather than from the injected authenticationUtils.
     */
    internal suspend fun reAuthSync(context: Context) {
        val authenticationUtil = SdkSupportUtil.authenticationUtils

        // If authenticationUtil is null, the accessToken check also sees null, so
        // re-authentication still runs.
        if (authenticationUtil?.isTokenProbablyInvalid == true || authenticationUtil?.accessToken.isNullOrEmpty()) {
            customerAuthenticationRepository
                .reAuthSync(context)
        }
    }

    /**
     * initializeFirebase takes the fetched settings, so the settings call must finish first.
     * Analytics is switched on or off from isDataPipelineEnabled before Firebase is set up.
     */
    private suspend fun initializeFirebaseEnableAnalytics() {
        Timber.a("Making settings api call")
        // The fetch runs on Dispatchers.IO, and the caller resumes with the result afterwards.
        // getSettings also publishes the result to the settings state flow.
        val settings = withContext(Dispatchers.IO) {
            getSettings()
        }
        Timber.a("Setting up firebase and enabling analytics")
        analyticsHandler.enableAnalytics(settings.isDataPipelineEnabled)
        firebaseUtil.initializeFirebase(applicationContext, settings)
        // Re-authentication runs last, after settings and Firebase are in place, using the
        // application context.
        reAuthSync(applicationContext)
    }

}
