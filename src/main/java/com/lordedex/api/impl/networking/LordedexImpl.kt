/*
 * Serves as the concrete SDK entry point: its constructor builds every repository, cache and
 * manager from the injected dependencies, and each public method either forwards to one of them or
 * wraps a suspend overload in a Request that runs in lordedexScope. Login state lives in
 * _loggedInCustomerFlow; AuthenticationManager and CustomerManager receive the mutable flow, while
 * market, carsharing, payment and privacy code receive a read-only view, so a login or logout made
 * through the managers is seen by all of them. Settings live in _settingsStateFlow, which exists
 * only after getSettings has succeeded once, normally through create. Until then, every member
 * that reads settings, the password policy or the tenant throws. App upgrade checks are cached in
 * an Expiration value that is refetched only once it has expired. The companion object gives
 * static access to Bluetooth, network, location and analytics helpers that need no instance.
 */
package com.lordedex.api.impl.networking

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.GlobalConfig
import com.lordedex.api.analytics.Analytics
import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.analytics.impl.responses.AnalyticsLog
import com.lordedex.api.analytics.impl.responses.AnalyticsSettings
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.analytics.reporting.CrashReporter
import com.lordedex.api.ble.BluetoothObservable
import com.lordedex.api.ble.bluetooth.BluetoothManager
import com.lordedex.api.ble.receiver.BluetoothStateReceiver
import com.lordedex.api.data.database.LordedexDatabase
import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.data.network.managers.AuthenticationManager
import com.lordedex.api.data.network.managers.CustomerManager
import com.lordedex.api.data.network.managers.HardwareManager
import com.lordedex.api.data.network.services.CustomerAuthenticationService
import com.lordedex.api.data.network.services.SettingsService
import com.lordedex.api.data.verification.IdentityVerificationRepositoryImpl
import com.lordedex.api.data.verification.datastore.NewManualIdentityVerificationStore
import com.lordedex.api.data.verification.network.IdentityVerificationApiService
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.lordedex.api.domain.verification.IdentityVerificationRepository
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.domain.verification.model.IdentityVerificationSystem
import com.lordedex.api.impl.cache.damage.DamageDao
import com.lordedex.api.impl.cache.generic.RoomGenericCacheManager
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.events.firebase.SystemStatusFirebaseObservable
import com.lordedex.api.impl.events.firebase.rental.RentalFirebaseObservableFactory
import com.lordedex.api.impl.events.firebase.serviceregions.ServiceRegionFirebaseObservableFactory
import com.lordedex.api.impl.networking.repository.GeofencesRepository
import com.lordedex.api.impl.networking.repository.PaymentRepository
import com.lordedex.api.impl.networking.repository.PolicyDocumentsRepository
import com.lordedex.api.impl.networking.repository.PromoCodeRepository
import com.lordedex.api.impl.networking.repository.TripActivityRepository
import com.lordedex.api.impl.networking.repository.carsharingservice.CarsharingServiceApiService
import com.lordedex.api.impl.networking.repository.carsharingservice.CarsharingServiceRepository
import com.lordedex.api.impl.networking.repository.customer.CustomerAuthenticationRepository
import com.lordedex.api.impl.networking.repository.market.MarketApiService
import com.lordedex.api.impl.networking.repository.market.MarketOperationsHelper
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.networking.repository.settings.SettingsRepository
import com.lordedex.api.impl.networking.repository.stations.StationsApiService
import com.lordedex.api.impl.networking.repository.stations.StationsRepository
import com.lordedex.api.impl.observables.AppAuthExpiredObservable
import com.lordedex.api.impl.observables.LocationObservable
import com.lordedex.api.impl.observables.paginated.markets.PaginatedMarketsObservableFactory
import com.lordedex.api.impl.observables.paginated.privacy.option.PaginatedPrivacyOptionsObservableFactory
import com.lordedex.api.impl.observables.paginated.privacy.policy.PaginatedPrivacyPolicyDocumentAgreementObservableFactory
import com.lordedex.api.impl.observables.paginated.privacy.policy.PaginatedPrivacyPolicyDocumentsObservableFactory
import com.lordedex.api.impl.observables.paginated.rental.PaginatedRentalObservableFactory
import com.lordedex.api.impl.requests.PrivacyAgreementRequest
import com.lordedex.api.impl.requests.PrivacyDecisionRequest
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.AppNotificationInfo
import com.lordedex.api.impl.responses.CreditBalanceInfo
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.CreditCardAuthentication
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Facility
import com.lordedex.api.impl.responses.Geofence
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.PasswordPolicy
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.impl.responses.ReferralsConfiguration
import com.lordedex.api.impl.responses.RegistrationAllowedMessage
import com.lordedex.api.impl.responses.RegistrationFees
import com.lordedex.api.impl.responses.RegistrationStepsResponse
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.RentalDetail
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.responses.SupportPhoneNumbers
import com.lordedex.api.impl.responses.SystemStatus
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.responses.UpgradeType
import com.lordedex.api.impl.responses.reservationcriteria.ReservationSteps
import com.lordedex.api.impl.toError
import com.lordedex.api.impl.toRequest
import com.lordedex.api.impl.utils.AppUpgradeVerifier
import com.lordedex.api.impl.utils.AuthenticationUtils
import com.lordedex.api.impl.utils.Expiration
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.Prefs
import com.lordedex.api.impl.utils.RetrofitClient
import com.lordedex.api.impl.utils.SdkSupportUtil
import com.lordedex.api.impl.utils.TimeUntilExpiration
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.createAsyncRequestImpl
import com.lordedex.api.impl.utils.date.DateProvider
import com.lordedex.api.impl.utils.geofence.GeofenceHelperImpl
import com.lordedex.api.impl.utils.getRoundedLatLng
import com.lordedex.api.impl.utils.getValue
import com.lordedex.api.impl.utils.setValue
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.PaginatedObservable
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.cache.generic.GenericCacheManager
import com.lordedex.api.interfaces.models.AnalyticsEvent
import com.lordedex.api.interfaces.models.AppUpgradeRequirement
import com.lordedex.api.interfaces.models.FirebaseConfiguration
import com.lordedex.api.interfaces.models.MarketCacheState
import com.lordedex.api.interfaces.models.RoleResourceModel
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.NetworkObservable
import com.lordedex.api.offline.NetworkObservablesManager
import com.lordedex.api.offline.objectcache.CarsharingServiceResponseCache
import com.lordedex.api.offline.objectcache.CreditCardsCache
import com.lordedex.api.offline.objectcache.CustomerCache
import com.lordedex.api.offline.objectcache.EndRentalWithoutNetworkCache
import com.lordedex.api.offline.objectcache.Facilities
import com.lordedex.api.offline.objectcache.FacilityCache
import com.lordedex.api.offline.objectcache.MarketCache
import com.lordedex.api.offline.objectcache.RentalCache
import com.lordedex.api.offline.objectcache.ServicesCache
import com.lordedex.api.offline.objectcache.SettingsCache
import com.lordedex.api.offline.objectcache.StationCache
import com.lordedex.api.offline.objectcache.VehicleLocationFeedback
import com.lordedex.api.offline.objectcache.VehicleLocationFeedbackCache
import com.lordedex.api.offline.receiver.NetworkStateReceiver
import com.lordedex.api.utils.NearestMarket
import com.lordedex.api.utils.RequestBuilder
import com.lordedex.api.utils.RequestBuilderEmpty
import com.lordedex.api.utils.action
import com.lordedex.api.utils.catch
import com.lordedex.api.utils.complete
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.api.utils.error.exception.ServerException
import java.io.File
import java.net.HttpURLConnection
import java.util.Date
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Builds and owns every repository, cache and manager behind the Lordedex interface. All of them
 * are created in the constructor, so a construction failure leaves no usable instance.
 */
internal open class LordedexImpl internal constructor(
    rentalCache: RentalCache,
    applicationContext: Application,
    crashReporter: CrashReporter,
    config: GlobalConfig,
    retrofitClient: RetrofitClient,
    authenticationUtils: AuthenticationUtils,
    analyticsHandler: AnalyticsHandler,
    createAsyncRequestFactory: CreateAsyncRequestFactory,
    servicesCache: ServicesCache,
    facilityCache: FacilityCache,
    vehicleLocationFeedbackCache: VehicleLocationFeedbackCache,
    appUpgradeVerifier: AppUpgradeVerifier,
    dateProvider: DateProvider,
    locationUtil: LocationUtil,
    carsharingServiceResponseCache: CarsharingServiceResponseCache,
    rentalFirebaseObservableFactory: RentalFirebaseObservableFactory,
    marketOperationsHelper: MarketOperationsHelper,
    bluetoothStateReceiver: BluetoothStateReceiver,
    lordedexDatabase: LordedexDatabase,
    firebaseUtil: FirebaseUtil = FirebaseUtil,
    endRentalWithoutNetworkCache: EndRentalWithoutNetworkCache
) : NetworkingBaseImpl<RetrofitCalls>(RetrofitCalls::class.java, retrofitClient, analyticsHandler), Lordedex {

    /**
     * Holds the current rental: observeRental writes each update into it, and logout clears it.
     */
    internal val rentalCache: RentalCache
    /**
     * Backs the caches built in the constructor, receiver registration, settings-driven Firebase
     * setup and the density lookup.
     */
    internal val applicationContext: Application
    /**
     * Read in the constructor for the MICROSERVICE_BASE_URL entry given to HardwareManager and for
     * the gateway URL provider.
     */
    internal val config: GlobalConfig
    /**
     * Its environmentAuthToken must be non-null when the constructor runs, because it is read with
     * !! for HardwareManager; create also copies and, on a rejected token, clears the
     * authorization token through it.
     */
    internal val authenticationUtils: AuthenticationUtils
    /**
     * Also given to NetworkExecutorHelper, the generic cache manager, HardwareManager and
     * AuthenticationManager, and used directly for rental analytics and enabling analytics.
     */
    private val analyticsHandler: AnalyticsHandler
    /**
     * One factory is shared by the repositories and by the methods here that call
     * createAsyncRequest directly, so they all produce Requests the same way.
     */
    private val createAsyncRequestFactory: CreateAsyncRequestFactory
    private val servicesCache: ServicesCache
    private val facilityCache: FacilityCache
    /**
     * Read and written as a Map<String, String> through getVehicleLocationFeedbackCache and
     * setVehicleLocationFeedbackCache.
     */
    private val vehicleLocationFeedbackCache: VehicleLocationFeedbackCache

    /**
     * Decides, for each upgrade type returned by the server, whether a newer app version exists;
     * see fetchAppUpgradeRequirement.
     */
    private val appUpgradeVerifier: AppUpgradeVerifier

    /**
     * Supplies the current date both to the upgrade check and to every Expiration wrapper built
     * for appUpgradeRequirement.
     */
    private val dateProvider: DateProvider
    /**
     * Supplies the current position and the locale string sent with profile, mailing address and
     * RFID requests.
     */
    private val locationUtil: LocationUtil

    /**
     * Cleared on logout together with the rental, market and services caches.
     */
    private val carsharingServiceResponseCache: CarsharingServiceResponseCache
    /**
     * Creates the observable behind observeRental, keyed by the logged-in customer's id.
     */
    private val rentalFirebaseObservableFactory: RentalFirebaseObservableFactory

    /**
     * Database
     */
    internal val lordedexDatabase: LordedexDatabase

    /**
     * Defaults to the FirebaseUtil object, so tests can pass another; it is used to initialize
     * Firebase from settings and is also handed to AuthenticationManager.
     */
    private val firebaseUtil: FirebaseUtil

    internal val endRentalWithoutNetworkCache: EndRentalWithoutNetworkCache

    /**
     * SupervisorJob keeps a failing child coroutine from cancelling the other work started in
     * lordedexScope.
     */
    private val lordedexJob: CompletableJob = SupervisorJob()
    /**
     * Work launched here without its own dispatcher runs on the main thread. A coroutine launched
     * here is a child of lordedexJob, so cancelling that job stops it.
     */
    private val lordedexScope: CoroutineScope = CoroutineScope(Dispatchers.Main + lordedexJob)

    /**
     * Starts false; the onServicesChanged callback given to AuthenticationManager sets it back to
     * false whenever that manager reports a change in services.
     */
    internal var initializedWithServices: Boolean = false

    /**
     * The same cache instance is passed to CustomerAuthenticationRepository, so both read and
     * write one customer store.
     */
    private val customerCache: CustomerCache
    private val customerAuthenticationRepository: CustomerAuthenticationRepository
    /**
     * Source of truth for login state, starting as LoggedOutCustomerState; isCustomerLoggedIn,
     * getLoggedInCustomer and getRole all read its current value.
     */
    private val _loggedInCustomerFlow: MutableStateFlow<SdkCustomerState>
    /**
     * Fetches settings for getSettings, which then copies the result into _settingsStateFlow.
     */
    private val settingsRepository: SettingsRepository

    // Market related dependencies
    private val marketCache: MarketCache
    /**
     * Shared with CarsharingServiceRepository and both paginated privacy factories, so the current
     * market set here is what those see.
     */
    private val marketRepository: MarketRepository

    // Stations related dependencies
    private val stationsRepository: StationsRepository

    // Carsharing service related dependencies
    private val carsharingServiceRepository: CarsharingServiceRepository

    // Generic Cache related dependencies
    private val genericCacheManager: GenericCacheManager

    /**
     * Built and initialized during construction; the same instance is passed to
     * AuthenticationManager.
     */
    internal val hardwareManager: HardwareManager

    // Geofences related dependencies
    private val geofencesRepository: GeofencesRepository

    // Trip Activity related dependencies
    private val tripActivityRepository: TripActivityRepository

    // Policy documents related dependencies
    private val policyDocumentsRepository: PolicyDocumentsRepository

    // DAO Instances
    internal val damageDao: DamageDao

    // Identity verification
    private val identityVerificationRepository: IdentityVerificationRepository

    // Payment service instances
    private val paymentRepository: PaymentRepository

    // Promo Codes
    private val promoCodeRepository: PromoCodeRepository

    /**
     * Owns login, OAuth login, sign-up, device verification, MFA resend, re-authentication, logout
     * and customer observation.
     */
    private val authenticationManager: AuthenticationManager

    /**
     * Handles customer profile calls; it shares _loggedInCustomerFlow with AuthenticationManager.
     */
    private val customerManager: CustomerManager

    /**
     * Assigned in the second init block to None with TimeUntilExpiration.IMMEDIATE;
     * shouldUpgradeApp replaces it with a freshly fetched value whenever isExpired is true.
     */
    private var appUpgradeRequirement: Expiration<out AppUpgradeRequirement>

    /**
     * Runs in textual order with the property initializers, so the fields must be copied first:
     * later steps read them, and servicesToShow below needs carsharingServiceRepository already
     * assigned.
     */
    init {
        this.rentalCache = rentalCache
        this.applicationContext = applicationContext
        this.config = config
        this.authenticationUtils = authenticationUtils
        this.analyticsHandler = analyticsHandler
        this.createAsyncRequestFactory = createAsyncRequestFactory
        this.servicesCache = servicesCache
        this.facilityCache = facilityCache
        this.vehicleLocationFeedbackCache = vehicleLocationFeedbackCache

        this.appUpgradeVerifier = appUpgradeVerifier

        this.dateProvider = dateProvider
        this.locationUtil = locationUtil

        this.carsharingServiceResponseCache = carsharingServiceResponseCache
        this.rentalFirebaseObservableFactory = rentalFirebaseObservableFactory

        this.lordedexDatabase = lordedexDatabase
        this.firebaseUtil = firebaseUtil
        this.endRentalWithoutNetworkCache = endRentalWithoutNetworkCache

        // Every gateway call reads MICROSERVICE_BASE_URL through this provider.
        ApiGatewayUrlProvider.create(config)


        // Built from the application context and shared with the authentication repository created
        // next.
        customerCache = CustomerCache(applicationContext)
        customerAuthenticationRepository = CustomerAuthenticationRepository(
            retrofitClient.getClient().create(CustomerAuthenticationService::class.java),
            customerCache
        )


        // Must be assigned before any getLoggedInCustomerFlow call below, since that getter
        // returns this field and the repositories keep the flow they are given.
        _loggedInCustomerFlow = MutableStateFlow(SdkCustomerState.LoggedOutCustomerState)

        // One helper is shared by all repositories and factories below
        val networkExecutorHelper = NetworkExecutorHelper(analyticsHandler)

        // Settings responses are backed by a SettingsCache on the application context.
        settingsRepository = SettingsRepository(
            retrofitClient.getClient().create(SettingsService::class.java),
            SettingsCache(applicationContext)
        )

        // The same instance goes to MarketRepository and MarketApiService and is cleared on
        // logout.
        marketCache = MarketCache(applicationContext)
        // A new MarketOperationsHelper is built here, while the injected marketOperationsHelper
        // goes to CarsharingServiceRepository, so the two repositories hold separate helpers.
        marketRepository = MarketRepository(
            createAsyncRequestFactory,
            marketCache,
            MarketApiService(
                marketCache,
                PaginatedMarketsObservableFactory(
                    networkExecutorHelper,
                    retrofitCalls
                ),
                getLoggedInCustomerFlow()
            ),
            MarketOperationsHelper()
        )

        // Station lookups go through a StationCache on the application context plus the shared
        // executor helper.
        stationsRepository = StationsRepository(
            createAsyncRequestFactory,
            StationsApiService(
                StationCache(applicationContext),
                networkExecutorHelper,
                retrofitCalls
            )
        )

        // One API service is shared by the carsharing repository, the geofences repository and
        // AuthenticationManager, so their service data comes from the same object.
        val carsharingServiceApiService = CarsharingServiceApiService(
            applicationContext = applicationContext,
            networkExecutorHelper = networkExecutorHelper,
            retrofitCalls = retrofitCalls,
            servicesCache = servicesCache,
            geofenceUtil = GeofenceHelperImpl,
            customerStateFlow = getLoggedInCustomerFlow()
        )

        // Depends on marketRepository, so it has to be built after it; the service region
        // observables come from a new factory made here.
        carsharingServiceRepository = CarsharingServiceRepository(
            createAsyncRequestFactory,
            marketRepository,
            marketOperationsHelper = marketOperationsHelper,
            ServiceRegionFirebaseObservableFactory(),
            carsharingServiceApiService
        )

        // The manager is backed by the general cache DAO from lordedexDatabase.
        genericCacheManager = RoomGenericCacheManager.getInstance(lordedexDatabase.generalCacheDao, analyticsHandler)

        // The cast of the MICROSERVICE_BASE_URL entry to String and the !! on environmentAuthToken
        // both throw if the value is missing or of another type, which aborts construction;
        // initialize() runs right after the manager is built.
        hardwareManager = HardwareManager(
            context = applicationContext,
            config = config,
            baseURL = config.getConfig("MICROSERVICE_BASE_URL") as String,
            environmentToken = authenticationUtils.environmentAuthToken!!,
            analyticsHandler = analyticsHandler,
            genericCacheManager = genericCacheManager
        ).also { it.initialize() }


        // Gets the shared carsharing API service and GeofenceHelperImpl, the same geofence helper
        // object given to that service.
        geofencesRepository = GeofencesRepository(
            createAsyncRequestFactory,
            networkExecutorHelper,
            retrofitCalls,
            carsharingServiceApiService,
            GeofenceHelperImpl
        )

        // Past trips are paged through PaginatedRentalObservableFactory, and the repository also
        // gets retrofitCalls for detail and receipt calls.
        tripActivityRepository = TripActivityRepository(
            createAsyncRequestFactory,
            PaginatedRentalObservableFactory(
                networkExecutorHelper,
                retrofitCalls
            ),
            retrofitCalls,
            analyticsHandler
        )

        // Two factories share marketRepository, locationUtil and the customer flow; the repository
        // also receives this instance and the customer flow.
        policyDocumentsRepository = PolicyDocumentsRepository(
            createAsyncRequestFactory = createAsyncRequestFactory,
            networkExecutorHelper = networkExecutorHelper,
            retrofitCalls = retrofitCalls,
            paginatedPrivacyPolicyDocumentsObservableFactory = PaginatedPrivacyPolicyDocumentsObservableFactory(
                networkExecutorHelper,
                retrofitCalls,
                marketRepository,
                locationUtil,
                getLoggedInCustomerFlow()
            ),
            paginatedPrivacyOptionsObservableFactory = PaginatedPrivacyOptionsObservableFactory(
                networkExecutorHelper,
                retrofitCalls,
                marketRepository,
                locationUtil,
                getLoggedInCustomerFlow()
            ),
            paginatedPrivacyPolicyDocumentAgreementObservableFactory = PaginatedPrivacyPolicyDocumentAgreementObservableFactory(
                networkExecutorHelper,
                retrofitCalls
            ),
            this,
            getLoggedInCustomerFlow()
        )

        // Exposed as internal and taken from the database passed in, so it works on the same store
        // as the generic cache manager.
        damageDao = lordedexDatabase.damageDao()

        // Both the document store and the repository receive this instance along with the shared
        // executor helper.
        identityVerificationRepository = IdentityVerificationRepositoryImpl(
            store = NewManualIdentityVerificationStore(
                this
            ),
            service = identityVerificationApiServiceInstance,
            networkExecutorHelper = networkExecutorHelper,
            this
        )

        // Payment service instances
        paymentRepository = PaymentRepository(
            createAsyncRequestFactory = createAsyncRequestFactory,
            retrofitCalls = retrofitCalls,
            networkExecutorHelper = networkExecutorHelper,
            customerStateFlow = getLoggedInCustomerFlow(),
            creditCardsCache = CreditCardsCache(applicationContext)
        )

        // Only needs the request factory, the executor helper and retrofitCalls.
        promoCodeRepository = PromoCodeRepository(
            createAsyncRequestFactory = createAsyncRequestFactory,
            networkExecutorHelper = networkExecutorHelper,
            retrofitCalls = retrofitCalls
        )

        // Receives the mutable customer flow, so login and logout results published by this
        // manager reach every reader of getLoggedInCustomerFlow.
        authenticationManager = AuthenticationManager(
            customerAuthenticationRepository = customerAuthenticationRepository,
            carsharingServiceApiService,
            authenticationUtils = authenticationUtils,
            hardwareManager = hardwareManager,
            customerStateFlow = _loggedInCustomerFlow,
            crashReporter = crashReporter,
            analyticsHandler = analyticsHandler,
            firebaseUtil = firebaseUtil,
            onServicesChanged = { initializedWithServices = false }
        )

        // Created last in this block, sharing the authentication repository and the mutable
        // customer flow with AuthenticationManager.
        customerManager = CustomerManager(
            customerAuthenticationRepository,
            _loggedInCustomerFlow
        )
    }

    /**
     * Declared between the two init blocks, so the delegate is built only after
     * carsharingServiceRepository has been assigned above; placed earlier, it would read that val
     * before it is set.
     */
    val servicesToShow: StateFlow<List<ServiceData>?> by ServicesToShow(carsharingServiceRepository)

    /**
     * Runs after the first init block and the servicesToShow delegate, so all repositories already
     * exist when the receivers below start.
     */
    init {
        // Seeds the cache with None; shouldUpgradeApp refetches whenever isExpired reports true.
        appUpgradeRequirement = Expiration(
            AppUpgradeRequirement.None,
            TimeUntilExpiration.IMMEDIATE,
            dateProvider
        )

        // Prefs is set up on the application context before any code that reads preferences runs.
        Prefs.setup(applicationContext)

        // Started once per construction. A second LordedexImpl would call start again.
        NetworkStateReceiver.start(applicationContext)

        // Registers the injected receiver for Bluetooth adapter state changes on the application
        // context, so its observables get updates for the whole app lifetime.
        applicationContext.applicationContext.registerReceiver(
            bluetoothStateReceiver,
            IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")
        )
    }

    /**
     * Reads go straight to the carsharing service repository, so this class holds no copy of its
     * own. Null until services have been fetched.
     */
    override fun getServicesToShow(): Set<Service>? = carsharingServiceRepository.servicesToShow

    /**
     * Returns the injected cache instance itself, so observeRental and logout act on the same
     * object as the caller.
     */
    override fun getRentalCache(): RentalCache = rentalCache

    /*Request cancellation per generic cache CRUD method has not been implemented.
     */
    override suspend fun login(context: Context, username: String, password: String) {
        // Suspends until AuthenticationManager finishes, and its failure propagates to the caller.
        authenticationManager.login(context, username, password)
    }

    override suspend fun orderRfidCard(cardNumber: String) {
        // Adds the current locale string from locationUtil to the request.
        customerManager.orderRFIDCard(cardNumber, locationUtil.getLocaleString())
    }

    override suspend fun oauthLogin(
        context: Context,
        userId: String,
        token: String,
        provider: String
    ) {
        // userId and token are forwarded in the same positions.
        authenticationManager.oauthLogin(context, userId, token, provider)
    }

    /**
     * Goes to AuthenticationManager, not CustomerManager, unlike the other resend calls.
     */
    override suspend fun resendMfaCode(context: Context) {
        authenticationManager.resendMfaCode(context)
    }

    override suspend fun getReferralsConfiguration(): ReferralsConfiguration {
        // The suspend form behind the callback getReferralsConfiguration below.
        return customerManager.getReferralsConfiguration()
    }

    /**
     * Returns one ReservationSteps per profile mode, as supplied by CustomerManager.
     */
    override suspend fun getReservationSteps(): Map<Customer.ProfileMode, ReservationSteps> {
        return customerManager.getReservationSteps()
    }

    /**
     * These suspend cache overloads forward straight to the generic cache manager; the callback
     * overloads further down launch them in lordedexScope.
     */
    override suspend fun <T : Any> getCacheForType(clazz: Class<T>): List<T> =
        genericCacheManager.getAllCacheOfType(clazz)

    override suspend fun <T : Any> saveCacheData(data: T, clazz: Class<T>): Long =
        genericCacheManager.addCache(data, clazz)

    override suspend fun <T : Any> getCacheData(identifiedId: Long, clazz: Class<T>): T? =
        genericCacheManager.getCache(identifiedId, clazz)

    override suspend fun <T : Any> updateCacheData(identifiedId: Long, data: T, clazz: Class<T>) =
        genericCacheManager.updateCache(data, clazz, identifiedId)

    override suspend fun <T : Any> clearCacheForType(clazz: Class<T>) =
        genericCacheManager.clearAllCache(clazz)

    override suspend fun <T : Any> clearCacheData(identifiedId: Long, clazz: Class<T>) =
        genericCacheManager.clearCache(identifiedId, clazz)

    /**
     * Clears every cached type at once, unlike clearCacheForType, which is limited to one class.
     */
    override suspend fun clearGenericCacheTable() = genericCacheManager.clearTable()

    override suspend fun createDriverLicense(
        driverLicenseNumber: String,
        driverLicenseExpiryDate: Date,
        dateOfBirth: Date,
        driverLicenseIssueState: String
    ) {
        // Arguments keep their order; the callback overload below reaches this method by named
        // arguments.
        customerManager.createDriverLicense(
            driverLicenseNumber,
            driverLicenseExpiryDate,
            dateOfBirth,
            driverLicenseIssueState
        )
    }

    override suspend fun getCustomer(): Customer {
        // The !! turns a null customer from AuthenticationManager into a NullPointerException,
        // which the callback getCustomer delivers to catch.
        return authenticationManager.getCustomer(applicationContext)!!
    }

    override suspend fun getCurrentCustomerVerificationStatus(): IdentityVerificationStatus {
        // Suspend form behind the callback overload built with RequestBuilder further down.
        return customerManager.getCurrentCustomerVerificationStatus()
    }

    override suspend fun linkBusinessProfile(businessProfileName: String) {
        customerManager.linkBusinessProfile(businessProfileName)
    }

    override suspend fun getRegistrationAllowedMessage(
        latitude: Double,
        longitude: Double
    ): RegistrationAllowedMessage {
        // Coordinates are passed unchanged; the callback overload below calls this method.
        return customerManager.getRegistrationAllowedMessage(
            latitude,
            longitude
        )
    }

    override suspend fun signUp(
        context: Context,
        registrationRequest: RegistrationUserInfoStepRequest
    ) {
        // The request is passed through as built; the callback signUp overloads below reach this
        // method.
        authenticationManager.signUp(context, registrationRequest)
    }

    override suspend fun resendActivationCode() {
        // Reads settings, so it throws until settings have been fetched at least once.
        customerManager.resendActivationCode(
            settings.customerVerificationEnabled,
            settings.customerVerificationMode
        )
    }

    override suspend fun sendPasswordResetLink(
        phoneNumber: String?,
        email: String?
    ) = customerManager.sendPasswordResetLink(phoneNumber, email)

    override suspend fun getRegistrationSteps(): RegistrationStepsResponse {
        // Suspend form behind the callback getRegistrationSteps.
        return customerManager.getRegistrationSteps()
    }

    /**
     * Read-only view of the lateinit flow; reading it before the first successful getSettings
     * throws UninitializedPropertyAccessException.
     */
    private val settingsStateFlow: StateFlow<Settings>
        get() = _settingsStateFlow

    /**
     * Assigned only inside getSettings, which guards it with isInitialized.
     */
    private lateinit var _settingsStateFlow: MutableStateFlow<Settings>

    /**
     * If the repository throws, the exception propagates and the flow keeps its previous value or
     * stays unassigned.
     */
    override suspend fun getSettings(): Settings {
        val settings = settingsRepository.getSettings()
        // The state flow is created lazily on the first successful settings fetch
        if (::_settingsStateFlow.isInitialized) {
            _settingsStateFlow.value = settings
        } else {
            _settingsStateFlow = MutableStateFlow(settings)
        }
        return settings
    }

    /**
     * Upcasts the mutable flow so the repositories that receive it get a read-only type; only the
     * two managers get the mutable one.
     */
    private fun getLoggedInCustomerFlow(): StateFlow<SdkCustomerState> = _loggedInCustomerFlow


    /**
     * Takes the upgrade types in server order and returns on the first one that the verifier
     * reports as newer and that is FORCE or SUGGEST. For [SUGGEST newer, FORCE newer] the result
     * is Suggested, because the loop returns on the first match. A null app version skips every
     * type and yields None.
     */
    private fun fetchAppUpgradeRequirement(): AppUpgradeRequirement {

        // The call blocks inside execute, so this must run off the main thread, as it does within
        // shouldUpgradeApp's async body.
        val upgradeTypes = execute(
            retrofitCalls.shouldUpgradeApp()
        )

        upgradeTypes.forEach { type ->
            val appVersion = SdkSupportUtil.getAppVersionName()
            if (appVersion != null) {
                // The current date is passed to the verifier as the last check date.
                val lastCheckDate = dateProvider.currentDate()
                when (appUpgradeVerifier.existsNewerVersion(
                    type,
                    appVersion,
                    lastCheckDate
                )) {
                    // A newer version whose updateType is neither FORCE nor SUGGEST falls through
                    // to the next type.
                    true -> when (type.updateType) {
                        // Null message or URL becomes an empty string.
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
        // Reached when no type produced a requirement, including an empty list.
        return AppUpgradeRequirement.None
    }

    /**
     * Does nothing while logged out; otherwise it sends the current location, customer and rental
     * to the analytics handler.
     */
    private fun sendRentalAnalytics(rental: Rental) {
        val customer = getLoggedInCustomer()
        if (customer != null) {
            analyticsHandler.sendRentalAnalytics(getLatLng(), customer, rental)
        }
    }

    /**
     * Fetches settings on the IO dispatcher, which also fills _settingsStateFlow, so settings are
     * readable from here on. Analytics is enabled before Firebase is initialized, and
     * re-authentication runs last. A failed settings fetch propagates to create before any of
     * these steps.
     */
    private suspend fun initializeFirebaseEnableAnalytics() {
        Timber.d("Making settings api call")
        val settings = withContext(Dispatchers.IO) {
            getSettings()
        }
        Timber.d("Setting up firebase and enabling analytics")
        analyticsHandler.enableAnalytics(settings.isDataPipelineEnabled)
        firebaseUtil.initializeFirebase(applicationContext, settings)
        reAuthSync(applicationContext)
    }


  /**
   * Wraps the HttpURLConnection codes 401, 403 and 500; create compares only the first two against
   * a server error.
   */
  enum class HttpResponse(val code: Int) {
  UNAUTHORIZED(HttpURLConnection.HTTP_UNAUTHORIZED),
  FORBIDDEN(HttpURLConnection.HTTP_FORBIDDEN),
  SERVER_ERROR(HttpURLConnection.HTTP_INTERNAL_ERROR)
}

  /**
   * The repository does the work; this wrapper only forwards the card and callbacks.
   */
  override fun deletePaymentCard(
    paymentCard: CreditCard,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = paymentRepository.deletePaymentCard(
    paymentCard,
    catch,
    complete
  )

  override fun checkLocationPermission(context: Context): Boolean {
    // Uses the static LocationUtil check rather than the injected locationUtil instance.
    return LocationUtil.checkLocationPermission(context)
  }

  override fun clearCurrentMarket() {
    // Clears the current market held by the repository.
    marketRepository.clearCurrentMarket()

  }

  override fun activatePromoCode(
    promoCode: String,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = promoCodeRepository.activatePromoCode(promoCode, catch, complete)

  /**
   * Launches in lordedexScope on the main dispatcher; a thrown exception is converted with toError
   * and sent to catch, and complete runs only after success. A cancelled job never reaches the
   * handler, so neither callback runs then.
   */
  override fun <T : Any> clearCacheForType(
    clazz: Class<T>,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = lordedexScope.launch(CoroutineExceptionHandler { _, throwable -> catch(throwable.toError()) }) {
    // Resolves to the suspend overload by argument count, so there is no recursion.
    clearCacheForType(clazz)
    complete()
  }.toRequest()

  override fun <T : Any> clearCacheData(
    identifiedId: Long,
    clazz: Class<T>,
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = lordedexScope.launch(CoroutineExceptionHandler { _, throwable -> catch(throwable.toError()) }) {
    // Suspend overload with the same id and class; complete runs only if it returns without
    // throwing.
    clearCacheData(identifiedId, clazz)
    complete()
  }.toRequest()

  override fun clearGenericCacheTable(
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = lordedexScope.launch(CoroutineExceptionHandler { _, throwable -> catch(throwable.toError()) }) {
    // The suspend overload empties the whole generic cache table.
    clearGenericCacheTable()
    complete()
  }.toRequest()

  /**
   * The caller's complete receives the new card only after the customer refresh succeeds. Errors
   * from that refresh go to the caller's catch.
   */
  override fun addPaymentCard(
    context: Context,
    token: String,
    isDefaultCard: Boolean,
    tag: CreditCard.CardTag,
    catch: (Error) -> Unit,
    complete: (CreditCard) -> Unit,
  ): Request = paymentRepository.addPaymentCard(
    this,
    token,
    isDefaultCard,
    tag,
    catch,
  ) { creditCard ->
    // Refresh the customer before handing the new card back
    getCustomer(catch, { complete(creditCard) })
  }

  /**
   * Completes the document submission, then starts a customer refresh whose errors and result are
   * both dropped; the caller's complete fires when the body ends.
   */
  override fun completeIdentityVerification(
    catch: (Error) -> Unit,
    complete: () -> Unit
  ): Request = createAsyncRequestFactory.createAsyncRequest(
    catch,
    { complete() }
  ) {
    identityVerificationRepository.completeDocumentSubmission()
    // Uses the callback getCustomer with no-op callbacks.
    getCustomer({}, {})
  }

  /**
   * Synchronous call, returning whatever the repository returns.
   */
  override fun clearGeofences() = geofencesRepository.clearGeofences()

  /**
   * Runs when the backend answers 401: logs out if an authorization token is still stored.
   */
  private fun onInternalAuthExpired() = LogoutIfTokenPresentAction(this).invoke()

  /**
   * Creates the SDK: sets up carsharing, copies the authorization token and initializes Firebase.
   * When the server rejects the token as unauthorized or forbidden, the token is cleared and
   * Firebase is initialized again.
   */
  internal fun create(catch: (Error) -> Unit, complete: () -> Unit): Request {
    // Ordering inside the action: carsharing setup, token copy, then Firebase and analytics setup,
    // and the auth-expired observer is added only once everything has succeeded.
    val empty = RequestBuilderEmpty()
    empty.coroutineScope = lordedexScope
    empty.action {
      Carsharing.create(this@LordedexImpl, createAsyncRequestFactory, analyticsHandler)

      // The token is copied before settings and re-authentication run, so reAuth sees it.
      authenticationUtils.copyAuthorizationTokenFromCoreToMassiv(applicationContext)
      try {
        initializeFirebaseEnableAnalytics()
      } catch (e: ServerException) {
        // With an HTTP code, anything but 401 or 403 is rethrown; for 401 or 403 the if has no
        // else, so handled becomes Unit. Example: "500" is rethrown, "403" gives Unit and
        // continues. With no code, handled is null.
        val handled = e.httpErrorCode?.let { httpErrorCode ->
          val intValue = httpErrorCode.toInt()
          if (intValue != HttpResponse.UNAUTHORIZED.code && intValue != HttpResponse.FORBIDDEN.code) {
            throw e
          }
        }
        // With no HTTP code, only SdkErrorCode.UNAUTHORIZED continues; any other error code is
        // rethrown to catch.
        if (handled == null && e.errorCode != SdkErrorCode.UNAUTHORIZED) {
          throw e
        }
        // After the token is cleared, setup is retried once; a failure of this retry is not caught
        // here and reaches catch.
        authenticationUtils.clearAuthorizationToken(applicationContext)
        initializeFirebaseEnableAnalytics()
      }
      // Each successful create adds one observer that logs out when the backend reports expired
      // authorization.
      AuthenticationExpiredReceiver.addInternalAuthObserver { onInternalAuthExpired() }
    }
    // Callbacks are attached before build, which returns the Request.
    empty.catch(catch)
    empty.complete(complete)
    return empty.build()
  }

  override suspend fun updateMailingAddress(mailingAddress: String) {
    // The locale string from locationUtil goes along with the address.
    customerManager.updateMailingAddress(mailingAddress, locationUtil.getLocaleString())
  }

  override suspend fun updateProfile(updateUserProfileModel: UpdateUserProfileModel) {
    // Sends the profile model and current locale string to CustomerManager.
    customerManager.updateProfile(updateUserProfileModel, locationUtil.getLocaleString())
  }

  override suspend fun verifyUserDevice(context: Context, code: String) {
    // Forwards to AuthenticationManager.
    authenticationManager.verifyUserDevice(context, code)
  }

    override fun verifyAccount(
        context: Context,
        code: String,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // Same builder pattern as the others: lordedexScope, the suspend overload as action, then
        // callbacks.
        val empty = RequestBuilderEmpty()
        empty.coroutineScope = lordedexScope
        // Resolves to the one-argument suspend overload.
        empty.action { verifyAccount(code) }
        empty.catch(catch)
        empty.complete(complete)
        return empty.build()
    }

    override suspend fun verifyAccount(code: String) {
        // The single-argument suspend form called by the callback overload above.
        customerManager.verifyAccount(code)
    }

    override fun createDriverLicense(
        driverLicenseNumber: String,
        driverLicenseExpiryDate: Date,
        dateOfBirth: Date,
        driverLicenseIssueState: String,
        catch: (Error) -> Unit,
        complete: () -> Unit,
    ): Request {
        val empty = RequestBuilderEmpty()
        empty.coroutineScope = lordedexScope
        empty.action {
            // Named arguments select the four-parameter suspend overload, not this method.
            createDriverLicense(
                driverLicenseNumber = driverLicenseNumber,
                driverLicenseExpiryDate = driverLicenseExpiryDate,
                dateOfBirth = dateOfBirth,
                driverLicenseIssueState = driverLicenseIssueState
            )
        }
        empty.catch(catch)
        empty.complete(complete)
        return empty.build()
    }

    override fun getFirebaseConfiguration(): FirebaseConfiguration {
        // Returns the current Settings as the Firebase configuration, so settings must have been
        // fetched.
        return settingsStateFlow.value
    }

    override fun getGeofences(
        `catch`: (Error) -> Unit,
        complete: (List<Geofence>) -> Unit
    ): Request {
        // Passes both callbacks unchanged to the repository.
        return geofencesRepository.getGeofences(`catch`, complete)
    }

    override fun getCurrentMarketIfAvailable(): Market? {
        // Returns the repository's current market, or null when none is available.
        return marketRepository.getCurrentMarketIfAvailable()
    }

    /**
     * Recomputed on every read from the current login state and location, so two reads can differ.
     */
    internal val marketIdForConsentsAndPrivacyDocument: Long?
        get() = marketRepository.getMarketIdForConsentsAndPrivacyDocument(
            isCustomerLoggedIn(), locationUtil
        )

    /**
     * Read from the repository on each call.
     */
    override fun getMarketType(): MarketType = marketRepository.getMarketType()

    override fun getMarkets(
        `catch`: (Error) -> Unit,
        complete: (List<Market>) -> Unit
    ): Request = marketRepository.getMarkets(`catch`, complete)

    override fun getNearestMarketByPosition(
        position: LatLng,
        `catch`: (Error) -> Unit,
        complete: (NearestMarket) -> Unit
    ): Request = marketRepository.getNearestMarketByPosition(position, `catch`,complete)

    /**
     * Returns a paginated observable; update receives each page and catch receives paging errors.
     */
    override fun getPastTripActivities(
        `catch`: (Error) -> Unit,
        itemsPerPage: Long,
        ascending: Boolean,
        refresh: Boolean,
        update: (List<TripActivity>) -> Unit
    ): PaginatedObservable<TripActivity> = tripActivityRepository.getPastTripActivities(
        `catch`,
        itemsPerPage,
        ascending,
        refresh,
        update
    )

    /**
     * Loads the cached item of the given class with the given id.
     */
    override fun <T : Any> getCacheData(
        identifiedId: Long,
        clazz: Class<T>,
        `catch`: (Error) -> Unit,
        complete: (T?) -> Unit,
    ): Request =
        lordedexScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                `catch`(Error(throwable))
            }
        ) {
            // Resolves to the suspend overload; a null from the cache manager reaches complete as
            // null. Errors are wrapped with Error(throwable), not toError.
            complete(getCacheData(identifiedId, clazz))
        }.toRequest()


    /**
     * Loads all cached items of the given class.
     */
    override fun <T : Any> getCacheForType(
        clazz: Class<T>,
        `catch`: (Error) -> Unit,
        complete: (List<T>) -> Unit,
    ): Request =
        lordedexScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                `catch`(Error(throwable))
            }
        ) {
            // Every cached item of the class is passed to complete in one list.
            complete(getCacheForType(clazz))
        }.toRequest()

    /**
     * Reads the repository's cached list synchronously, with no network call.
     */
    override fun getCachedStations(): List<Station> = stationsRepository.cachedStations


    override fun getCarsharingService(
        serviceId: Long,
        `catch`: (Error) -> Unit,
        complete: (Service?) -> Unit,
    ): Request = carsharingServiceRepository.getCarsharingService(serviceId, `catch`,complete)

    override fun getCarsharingServices(
        `catch`: (Error) -> Unit,
        complete: (Set<Service>) -> Unit,
    ): Request = carsharingServiceRepository.getCarsharingServices(this, `catch`, complete)

    /**
     * Same as getCarsharingServices but limited to the given market.
     */
    override fun getCarsharingServicesForMarket(
        market: Market,
        `catch`: (Error) -> Unit,
        complete: (Set<Service>) -> Unit,
    ): Request =
        carsharingServiceRepository.getCarsharingServicesForMarket(
            this,
            market,
            `catch`,
            complete
        )

    /**
     * Last position known to locationUtil.
     */
    override fun getLatLng() = locationUtil.latLng

    /**
     * Snapshot of the flow's current value; the loggedInCustomer extension supplies the customer
     * or null.
     */
    override fun getLoggedInCustomer(): Customer? =
        getLoggedInCustomerFlow().value.loggedInCustomer()

    override fun getPaymentCards(
        `catch`: (Error) -> Unit,
        complete: (List<CreditCard>?) -> Unit,
    ): Request = paymentRepository.getPaymentCards(`catch`,complete)


    override fun getCreditCardAuth(
        `catch`: (Error) -> Unit, complete: (CreditCardAuthentication) -> Unit
    ): Request = paymentRepository.getCreditCardAuth(this, `catch`,complete)



    override fun getCurrentCustomerVerificationStatus(
        `catch`: (Error) -> Unit,
        complete: (IdentityVerificationStatus?) -> Unit
    ): Request {
        // Builder typed to the non-null status; its result reaches complete, which also accepts
        // null.
        val builder = RequestBuilder<IdentityVerificationStatus>()
        // The scope is assigned before build() so the built request uses lordedexScope.
        builder.coroutineScope = lordedexScope
        builder.action {
            getCurrentCustomerVerificationStatus()
        }
        builder.catch(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun getCustomer(
        `catch`: (Error) -> Unit,
        complete: (Customer) -> Unit
    ): Request {
        // Typed to Customer, so the suspend getCustomer, including its !! failure, decides between
        // complete and catch.
        val builder = RequestBuilder<Customer>()
        builder.coroutineScope = lordedexScope
        builder.action {
            // The no-argument getCustomer is a separate overload, not this callback method. It
            // runs within lordedexScope, assigned above.
            getCustomer()
        }
        builder.catch(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun getIdentityVerificationDocumentSpecifications(
        `catch`: (Error) -> Unit,
        complete: (List<DocumentSpecification>) -> Unit
    ): Request {
        // The repository returns the specifications already ordered; the list goes to complete as
        // is.
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            identityVerificationRepository.fetchOrderedDocumentSpecifications()
        }
    }

    override fun getIdentityVerificationSystem(
        `catch`: (Error) -> Unit,
        complete: (IdentityVerificationSystem?) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            // The market is looked up from the current location when the body runs, not when the
            // method is called.
            identityVerificationRepository.fetchIdentityVerificationSystem(
                market = marketRepository.getMarketForLocation(locationUtil.latLng)
            )
        }
    }

    override fun getIdentityVerificationApiService(): IdentityVerificationApiService {
        // Returns the shared API service instance also given to the identity verification
        // repository.
        return identityVerificationApiServiceInstance
    }


    override fun getPasswordPolicy(): PasswordPolicy? {
        // Reads the policy from current settings; throws before settings are fetched and returns
        // null when the settings have none.
        return settingsStateFlow.value.passwordPolicyResponse
    }

    /**
     * Get the density so we can retrieve the correct images
     */
    internal fun getDensityForDevice(): String =
            when (applicationContext.resources.displayMetrics.density) {
                in 4F..Float.MAX_VALUE -> "xxxhdpi"
                in 2.5F..4F -> "xxhdpi"
                in 2f..2.5f -> "xhdpi"
                in 1.5f..2f -> "hdpi"
                in 1f..1.5f -> "mdpi"
                else -> "ldpi"
            }

    // The cache holds the list of facilities.
    @Suppress("UNCHECKED_CAST")
    internal fun getFacilityCache(): List<Facility> = facilityCache.get() as List<Facility>

    override fun getPrivacyDocumentsAndOptions(
        catch: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>, List<PrivacyOption>) -> Unit
    ): Request {
        // The tenant is read from settings at call time, so this throws before settings are
        // fetched; the four privacy methods here share this rule.
        return policyDocumentsRepository.getPrivacyDocumentsAndOptions(settingsStateFlow.value.tenant(), catch, complete)
    }

    override fun getPrivacyOptions(
        catch: (Error) -> Unit,
        complete: (List<PrivacyOption>) -> Unit
    ): Request {
        // Same tenant rule as the method above.
        return policyDocumentsRepository.getPrivacyOptions(settingsStateFlow.value.tenant(), catch, complete)
    }

    override fun getPrivacyPolicyDocumentAgreements(
        catch: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>) -> Unit
    ): Request {
        // Same tenant rule; agreements come back as privacy policy documents.
        return policyDocumentsRepository.getPrivacyPolicyDocumentAgreements(settingsStateFlow.value.tenant(), catch, complete)
    }

    override fun getPrivacyPolicyDocuments(
        catch: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>) -> Unit
    ): Request {
        // Same tenant rule as the other privacy document methods.
        return policyDocumentsRepository.getPrivacyPolicyDocuments(settingsStateFlow.value.tenant(), catch, complete)
    }

    override fun getPromoCreditBalanceInfo(
        catch: (Error) -> Unit,
        complete: (CreditBalanceInfo?) -> Unit
    ): Request {
        // Only forwards to PromoCodeRepository.
        return promoCodeRepository.getPromoCreditBalanceInfo(catch, complete)
    }

    override fun getReferralsConfiguration(
        catch: (Error) -> Unit,
        complete: (ReferralsConfiguration) -> Unit
    ): Request {
        val builder = RequestBuilder<ReferralsConfiguration>()
        builder.coroutineScope = lordedexScope
        // Resolves to the suspend getReferralsConfiguration.
        builder.action { getReferralsConfiguration() }
        builder.catch(catch)
        builder.complete(complete)
        return builder.build()
    }

    override fun getRegistrationAllowedMessage(
        latitude: Double,
        longitude: Double,
        catch: (Error) -> Unit,
        complete: (RegistrationAllowedMessage) -> Unit
    ): Request {
        val builder = RequestBuilder<RegistrationAllowedMessage>()
        builder.coroutineScope = lordedexScope
        // Resolves to the two-argument suspend overload.
        builder.action { getRegistrationAllowedMessage(latitude, longitude) }
        builder.catch(catch)
        builder.complete(complete)
        return builder.build()
    }

    override fun getRegistrationFees(
        serviceProduct: Service.Product,
        catch: (Error) -> Unit,
        complete: (RegistrationFees) -> Unit
    ): Request {
        // Passes this instance and the service product to the repository.
        return paymentRepository.getRegistrationFees(this, serviceProduct, catch, complete)
    }

    override fun getRegistrationSteps(
        catch: (Error) -> Unit,
        complete: (RegistrationStepsResponse) -> Unit
    ): Request {
        val builder = RequestBuilder<RegistrationStepsResponse>()
        builder.coroutineScope = lordedexScope
        // Resolves to the suspend getRegistrationSteps.
        builder.action { getRegistrationSteps() }
        builder.catch(catch)
        builder.complete(complete)
        return builder.build()
    }

    override fun getRentalDetails(
        catch: (Error) -> Unit,
        complete: (RentalDetail) -> Unit
    ): Request {
        // Drops a null detail, so when there is no current rental neither complete nor catch is
        // called.
        val onComplete: (RentalDetail?) -> Unit = { rentalDetail ->
            rentalDetail?.let { complete(it) }
        }
        return createAsyncRequestFactory.createAsyncRequest(
            catch,
            onComplete
        ) {
            // With a rental, its detail is fetched in the customer role; without one the body
            // yields null.
            getRental()?.let { rental ->
                execute(retrofitCalls.getRental(rental.id, Role.CUSTOMER))
            }
        }
    }

    override fun getRequiredActions(
        catch: (Error) -> Unit,
        complete: (List<PrivacyPolicyDocument>, List<PrivacyOption>) -> Unit
    ): Request {
        // Passes the whole current Settings object rather than only the tenant, so it has the same
        // settings precondition.
        return policyDocumentsRepository.getRequiredActions(settings, catch, complete)
    }

    override fun getReservationSteps(
        catch: (Error) -> Unit,
        complete: (Map<Customer.ProfileMode, ReservationSteps>) -> Unit
    ): Request {
        val builder = RequestBuilder<Map<Customer.ProfileMode, ReservationSteps>>()
        builder.coroutineScope = lordedexScope
        // Resolves to the suspend getReservationSteps.
        builder.action { getReservationSteps() }
        builder.catch(catch)
        builder.complete(complete)
        return builder.build()
    }

    override fun getRole(): RoleResourceModel {
        // CUSTOMER while the flow holds a logged-in state, ANONYMOUS otherwise.
        return if (isCustomerLoggedIn()) RoleResourceModel.CUSTOMER else RoleResourceModel.ANONYMOUS
    }

    /**
     * Reads the flow's value on each access, so it throws until the first getSettings and then
     * always returns the latest fetched settings.
     */
    override val settings: Settings
        get() = settingsStateFlow.value

    internal fun getStation(
        stationId: String,
        catch: (Error) -> Unit,
        complete: (Station) -> Unit
    ): Request {
        // The current rental is passed along with the station id.
        return stationsRepository.getStation(stationId, getRental(), catch, complete)
    }

    internal fun getStationAccessCode(
        stationId: String,
        catch: (Error) -> Unit,
        complete: (String) -> Unit
    ): Request {
        // Same as getStation, but the result is an access code string.
        return stationsRepository.getStationAccessCode(stationId, getRental(), catch, complete)
    }

    override fun getStations(
        market: Market,
        catch: (Error) -> Unit,
        complete: (List<Station>) -> Unit
    ): Request {
        // Always uses PERSONAL; the overload further down takes the profile mode as a parameter.
        return stationsRepository.getStations(market, Customer.ProfileMode.PERSONAL, catch, complete)
    }

    override fun getSupportPhoneNumber(
        catch: (Error) -> Unit,
        complete: (String?) -> Unit
    ): Request {
        // The default number comes from settings, so this throws before settings are fetched.
        val defaultSupportNumber = settings.dispatchPhoneNumber
        // Offline, complete runs at once on the calling thread and a DummyRequest is returned
        // instead of starting a call.
        if (!NetworkAdapter.isOnline()) {
            complete(defaultSupportNumber)
            return DummyRequest()
        }

        // Position is captured before the request starts.
        val lat = locationUtil.latLng.latitude
        val lng = locationUtil.latLng.longitude

        // The catch given to the factory completes with the default number, so the caller's catch
        // is never called; the factory's own complete is a no-op because the body calls complete
        // itself.
        return createAsyncRequestFactory.createAsyncRequest(
            { complete(defaultSupportNumber) },
            {}
        ) {
            val supportPhoneNumbers: SupportPhoneNumbers = execute(
                retrofitCalls.getSupportPhoneNumbers(microserviceBaseUrl(), lat, lng)
            )
            // Example: entries [A, B] give A's number; a null or empty list gives the settings
            // default.
            complete(
                if (supportPhoneNumbers.supportPhoneNumbers.isNullOrEmpty()) defaultSupportNumber
                else supportPhoneNumbers.supportPhoneNumbers.first().phoneNumber
            )
        }
    }

    override fun getTripActivityDetail(
        resource: TripActivity,
        `catch`: (Error) -> Unit,
        complete: (RentalDetail) -> Unit,
    ): Request = tripActivityRepository.getTripActivityDetail(
        resource, `catch`, complete
    )

    override fun getUpcomingTripActivities(
        `catch`: (Error) -> Unit,
        startTime: Long,
        includeUnverified: Boolean,
        autoGenerateIds: Boolean,
        update: (List<TripActivity>) -> Unit,
    ): PaginatedObservable<TripActivity> = tripActivityRepository.getUpcomingTripActivities(
        `catch`, startTime, includeUnverified, autoGenerateIds, update
    )

    internal fun getVehicleLocationFeedbackCache(): Map<String, String> {
        // A null cache entry yields an empty map; otherwise the stored value is cast to
        // Map<String, String>.
        if (vehicleLocationFeedbackCache.get() == null) {
            return mapOf()
        }
        return vehicleLocationFeedbackCache.get() as Map<String, String>
    }

    override fun isCustomerLoggedIn(): Boolean =
        getLoggedInCustomerFlow().value is SdkCustomerState.LoggedInCustomerState

    override fun isJumioEnabled(): Boolean? {
        // Reads the flag from current settings; the value may be null.
        return settingsStateFlow.value.isJumioEnabled
    }

    override fun linkBusinessProfile(
        activationCode: String,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // Same builder pattern as the other no-result calls.
        val builder = RequestBuilderEmpty()
        builder.coroutineScope = lordedexScope
        builder.action {
            // This resolves to the overload without callbacks, not to this method, so it does not
            // recurse; it runs in lordedexScope and its failure reaches catch.
            linkBusinessProfile(activationCode)
        }
        builder.catch(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun login(
        context: Context,
        userEmail: String,
        password: String,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // Same builder pattern; userEmail goes in as the username.
        val builder = RequestBuilderEmpty()
        builder.coroutineScope = lordedexScope
        builder.action {
            // This resolves to the overload without callbacks, not to this method, so it does not
            // recurse; it runs in lordedexScope and its failure reaches catch.
            login(context, userEmail, password)
        }
        builder.catch(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun logout(context: Context, `catch`: (Error) -> Unit, complete: () -> Unit): Request {
        // Runs synchronously on the calling thread; an exception from logout, or from complete
        // itself, goes to catch, and a DummyRequest is returned because nothing remains to cancel.
        try {
            logout(context)

            complete.invoke()
        } catch (e: Exception) {
            `catch`.invoke(Error(e))
        }

        return DummyRequest()
    }

    override fun logoutAndClearSettings(
        context: Context,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request = logout(context, `catch`, complete)

    override fun markPaymentCardInUse(paymentCard: CreditCard, `catch`: (Error) -> Unit, complete: () -> Unit): Request
        = paymentRepository.markPaymentCardInUse(paymentCard, `catch`, complete)

    protected fun microserviceBaseUrl(): String =
        ApiGatewayUrlProvider.getInstance().provideUrl()

    override fun oauthLogin(
        context: Context,
        accessToken: String,
        refreshToken: String,
        provider: String,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // Same builder pattern; the callback arguments fill the four suspend parameters by
        // position.
        val builder = RequestBuilderEmpty()
        builder.coroutineScope = lordedexScope
        builder.action {
            // This resolves to the overload without callbacks, not to this method, so it does not
            // recurse; it runs in lordedexScope and its failure reaches catch.
            oauthLogin(context, accessToken, refreshToken, provider)
        }
        builder.catch(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun observeCustomer(
        context: Context,
        `catch`: (Error) -> Unit,
        update: (Customer?) -> Unit
    ): Observable? {
        // The manager's observable, or null, goes back to the caller.
        return authenticationManager.observeCustomer(
            `catch`, update
        )
    }

    override fun observeCustomerForVerificationStatus(
        `catch`: (Error) -> Unit,
        update: (IdentityVerificationStatus?) -> Unit
    ): Observable? {
        // Returns CustomerManager's observable, which may be null.
        return customerManager.observeCustomerForVerificationStatus(
            `catch`, update
        )
    }

    override fun observeGeofenceNotifications(
        context: Context,
        `catch`: (Error) -> Unit,
        appNotificationInfo: (AppNotificationInfo?) -> Unit
    ): Observable {
        // Passes this instance and the context to the repository.
        return geofencesRepository.observeGeofenceNotifications(
            this, context, `catch`, appNotificationInfo
        )
    }

    override fun observeRental(
        `catch`: (Error) -> Unit,
        update: (Rental?) -> Unit
    ): Observable {
        // Snapshot taken once at subscription; later updates take scheduled rental data from this
        // snapshot, not from the cache's latest value.
        val cachedRental = getRentalCache().get()
        // Without a reliable network, report the cached rental right away
        if (!NetworkAdapter.isNetworkReliable())
            // Runs synchronously before the observable is created.
            update.invoke(cachedRental)

        // Logged out, the id is null and that null is passed to the factory.
        val customer = getLoggedInCustomer()
        return rentalFirebaseObservableFactory.create(
            id = customer?.id,
            `catch` = `catch`,
            update = { rental: Rental? ->
                rental?.let {
                    // Analytics is sent for every non-null update, only when logged in.
                    sendRentalAnalytics(it)
                    cachedRental?.internalScheduledRental?.let { scheduledRental ->
                        // rental object does not contain scheduledRental, so pick it up from cachedRental
                        it.internalScheduledRental = scheduledRental
                    }
                }
                getRentalCache().set(rental)
                update.invoke(rental)
            }
        )
    }

    /**
     * Passes current settings, so the settings precondition applies.
     */
    override fun observeServiceRegion(
        serviceRegion: ServiceRegion,
        `catch`: (Error) -> Unit,
        update: ServiceRegion.(Long) -> Unit,
    ): Observable? = carsharingServiceRepository.observeServiceRegion(
        settings,
        serviceRegion,
        `catch`,
        update
    )

    /**
     * Each call creates a new observable.
     */
    override fun observeSystemStatus(
        `catch`: (Error) -> Unit,
        update: (SystemStatus?) -> Unit
    ): Observable = SystemStatusFirebaseObservable(`catch`, update)

    override fun orderRfidCard(
        mailingAddress: String,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // Same builder pattern as the other no-result calls.
        val builder = RequestBuilderEmpty()
        builder.coroutineScope = lordedexScope
        builder.action {
            // This resolves to the overload without callbacks, not to this method, so it does not
            // recurse; it runs in lordedexScope and its failure reaches catch.
            orderRfidCard(mailingAddress)
        }
        builder.catch(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun registerMarketCacheUpdatedObserver(
        observer: (MarketCacheState) -> Unit
    ) {
        // The observer is kept by MarketRepository until unregistered with the same function
        // reference.
        marketRepository.registerMarketCacheStateObserver(
                observer
        )
    }

    /**
     * Send a complete rental receipt to a user's email address.
     *
     * @param rental [RentalDetail]
     * @param catch Invoked if the request returns an error
     * @param complete Invoked once the request has returned successfully
     */
    override fun sendReceipt(
        rental: RentalDetail,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ) {
        // No Request is returned, so the caller cannot cancel this.
        tripActivityRepository.sendReceipt(
                rental,
                catch,
                complete
        )
    }

    /**
     * Runs on the IO dispatcher. The supervisorScope waits for both the launched block and reAuth;
     * a reAuth failure cancels the block and propagates to the caller.
     */
    internal suspend fun reAuthSync(context: Context) = withContext(Dispatchers.IO) {
        supervisorScope {
            // Runs alongside re-authentication; its failures are ignored.
            launch(CoroutineExceptionHandler { _, _ -> }, block = ReAuthSyncBlock())
            authenticationManager.reAuth(context)
        }
    }

    /**
     * Request a new activation code be sent to the user's mobile device.
     */
    override fun resendActivationCode(
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // Resolves to the suspend resendActivationCode, which reads settings.
        val request = RequestBuilderEmpty()
        request.coroutineScope = lordedexScope
        request.action { resendActivationCode() }
        request.catch(catch)
        request.complete(complete)
        return request.build()
    }

    /**
     * Request a new passcode be sent to the user's mobile device.
     */
    override fun resendPin(catch: (Error) -> Unit, complete: () -> Unit): Request {
        val request = RequestBuilderEmpty()
        request.coroutineScope = lordedexScope
        // Goes straight to CustomerManager; no suspend overload exists here.
        request.action { customerManager.resendPin() }
        request.catch(catch)
        request.complete(complete)
        return request.build()
    }

    /**
     * Request a new MFA code be sent to the user's mobile device.
     */
    override fun resendMfaCode(
        context: Context,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val request = RequestBuilderEmpty()
        request.coroutineScope = lordedexScope
        // Resolves to the suspend resendMfaCode.
        request.action { resendMfaCode(context) }
        request.catch(catch)
        request.complete(complete)
        return request.build()
    }

    /**
     * Save data to the object store
     *
     * @param data The typed object to be saved to cache
     * @param clazz The Class of the typed object to be saved to cache
     * @param catch Callback to handle any errors
     * @param complete Callback with a Long primary key of the inserted object that expects a Long
     * as input parameter
     */
    override fun <T : Any> saveCacheData(
        data: T,
        clazz: Class<T>,
        catch: (Error) -> Unit,
        complete: (Long) -> Unit
    ): Request {
        // complete receives the key returned by addCache; failures go through toError to catch.
        val job = lordedexScope.launch(CoroutineExceptionHandler { _, throwable -> catch(throwable.toError()) }) {
            val response = saveCacheData(data, clazz)

            complete(response)
        }
        return job.toRequest()
    }

    internal fun setFacilityCache(facilitiesToCache: Facilities) {
        // Replaces the cached facilities.
        facilityCache.set(facilitiesToCache)
    }

    internal fun setVehicleLocationFeedbackCache(vehicleLocationFeedbackToCache: VehicleLocationFeedback) {
        // Replaces the cached feedback that getVehicleLocationFeedbackCache reads.
        vehicleLocationFeedbackCache.set(vehicleLocationFeedbackToCache)
    }

    override fun sendAnalyticsEvent(analyticsEvent: AnalyticsEvent, analyticsEventData: Map<String, Any>?) {
        // Uses the Analytics singleton rather than the injected analyticsHandler.
        Analytics.getInstance().sendAnalyticsEvent(analyticsEvent, analyticsEventData)
    }

    /**
     * Send the initial analytics data.
     *
     * @param data [AnalyticsData]
     *
     * @return [AnalyticsSettings]
     */
    fun sendAnalyticsInitialData(data: com.lordedex.api.analytics.impl.responses.AnalyticsData) = execute(
        retrofitCalls.sendInitialAnalyticsData(microserviceBaseUrl(), data), false
    )

    /**
     * Discards the request from createAsyncRequestImpl, so the caller only learns the outcome
     * through the callbacks.
     */
    fun sendAnalyticsData(
        data: AnalyticsLog,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ) {
        createAsyncRequestImpl(catch, complete) {
            // Posts the log to the gateway URL read when the body runs.
            execute(retrofitCalls.sendAnalyticsData(microserviceBaseUrl(), data))
        }
    }

    override fun setCurrentMarket(market: Market) {
        // Sets the market that getCurrentMarketIfAvailable then returns.
        marketRepository.setCurrentMarket(market)
    }

    /**
     * Send privacy decisions
     */
    override fun sendPrivacyDecisions(
        privacyDecisions: Map<PrivacyOption, Boolean>,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request = policyDocumentsRepository.sendPrivacyDecisions(settings, privacyDecisions, catch, complete)

    /**
     * Send User's privacy agreements
     */
    override fun sendPrivacyAgreements(
        privacyAgreements: List<PrivacyPolicyDocument>,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request =
            policyDocumentsRepository.sendPrivacyAgreements(
                    settings,
                    privacyAgreements,
                    catch,
                    complete
            )

    override fun sendPasswordResetLink(
        phoneNumber: String?,
        email: String?,
        catch: (Error) -> Unit,
        complete: (List<String>?) -> Unit
    ): Request {
        val request = RequestBuilder<List<String>>()
        request.coroutineScope = lordedexScope
        // Either contact value may be null, and both are forwarded unchanged. The list returned by
        // the two-argument overload is what complete receives (empty when the answer has none).
        request.action { sendPasswordResetLink(phoneNumber, email).orEmpty() }
        request.catch(catch)
        request.complete(complete)
        return request.build()
    }

    override fun shouldUpgradeApp(
        catch: (Error) -> Unit,
        complete: (AppUpgradeRequirement?) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(
            catch = catch,
            complete = { complete(it) },
            body = {
                // Refetch the requirement once the cached value has expired
                if (appUpgradeRequirement.isExpired) {
                    // A failed fetch leaves the expired value in place, so the next call tries
                    // again; a success is reused until its fifteen-minute expiry.
                    appUpgradeRequirement = Expiration(
                        fetchAppUpgradeRequirement(),
                        TimeUntilExpiration.FIFTEEN_MINUTES,
                        dateProvider
                    )
                }
                appUpgradeRequirement.data
            }
        )
    }

    override fun signUp(
        context: Context,
        userEmail: String,
        password: String,
        firstName: String,
        lastName: String,
        phoneNumber: String,
        privacyAgreements: List<PrivacyPolicyDocument>,
        privacyDecisions: Map<PrivacyOption, Boolean>,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // Agreements and decisions are converted to request form before the request is built.
        val privacyAgreementRequests = PrivacyAgreementRequest.convert(privacyAgreements)
        val privacyDecisionRequests = PrivacyDecisionRequest.convert(privacyDecisions)
        // The rounded position goes into the request, not the raw one.
        val roundedLatLng = getLatLng().getRoundedLatLng()
        // The last two request fields are null; resolves to the callback overload taking a
        // prebuilt request.
        return signUp(
            context = context,
            registrationUserInfoStepRequest = RegistrationUserInfoStepRequest(
                userEmail,
                firstName,
                lastName,
                password,
                phoneNumber,
                roundedLatLng.latitude,
                roundedLatLng.longitude,
                privacyAgreementRequests,
                privacyDecisionRequests,
                null,
                null
            ),
            catch = catch,
            complete = complete
        )
    }

    override fun unregisterMarketCacheUpdatedObserver(observer: (MarketCacheState) -> Unit) {
        // Must receive the same function reference passed to registerMarketCacheUpdatedObserver.
        marketRepository.unregisterMarketCacheStateObserver(observer)
    }

    override fun <T : Any> updateCacheData(
        identifiedId: Long,
        data: T,
        clazz: Class<T>,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        return lordedexScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                catch(throwable.toError())
            }
        ) {
            // Named arguments select the suspend overload; complete runs only after the update
            // returns.
            updateCacheData(
                identifiedId = identifiedId,
                data = data,
                clazz = clazz
            )

            complete()
        }.toRequest()
    }

    override fun updateMailingAddress(
        mailingAddress: String,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // RequestBuilderEmpty is for calls with no result. The action runs in lordedexScope, and
        // build() returns the Request that callers hold.
        val empty = RequestBuilderEmpty()
        empty.coroutineScope = lordedexScope
        empty.action { updateMailingAddress(mailingAddress) }
        empty.catch(catch)
        empty.complete(complete)
        return empty.build()
    }

    override fun updateProfile(
        context: Context,
        email: String,
        phoneNumber: String,
        firstName: String,
        lastName: String,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // Builds the model from the four fields and reuses the callback overload that takes a
        // model.
        return updateProfile(
            context = context,
            updateUserProfileModel = UpdateUserProfileModel(
                first_name = firstName,
                last_name = lastName,
                email = email,
                phone_number = phoneNumber
            ),
            catch = catch,
            complete = complete
        )
    }

    override fun uploadIdentityVerificationDocument(
        documentId: String,
        documentJpegFile: File,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        // complete receives nothing; catch gets any upload failure.
        return createAsyncRequestFactory.createAsyncRequest(
            catch = catch,
            complete = { complete() },
            body = {
                identityVerificationRepository.uploadVerificationDocument(
                    documentId,
                    documentJpegFile
                )
            }
        )
    }

    override fun verifyUserDevice(
        context: Context,
        code: String,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val empty = RequestBuilderEmpty()
        empty.coroutineScope = lordedexScope
        // Resolves to the two-argument suspend overload.
        empty.action { verifyUserDevice(context, code) }
        empty.catch(catch)
        empty.complete(complete)
        return empty.build()
    }

    override fun getNearestMarketByPosition(
        filterMarketPredicate: (Market) -> Boolean,
        position: LatLng,
        catch: (Error) -> Unit,
        complete: (NearestMarket) -> Unit
    ): Request {
        // The predicate is passed on so the repository can filter markets.
        return marketRepository.getNearestMarketByPosition(
            filterMarketPredicate,
            position,
            catch,
            complete
        )
    }

    override fun getPaymentCards(
        refresh: Boolean,
        catch: (Error) -> Unit,
        complete: (List<CreditCard>?) -> Unit
    ): Request {
        // refresh is passed unchanged to PaymentRepository.
        return paymentRepository.getPaymentCards(refresh, catch, complete)
    }

    override fun getSettings(
        catch: (Error) -> Unit,
        complete: (Settings) -> Unit
    ): Request {
        val builder = RequestBuilder<Settings>()
        builder.coroutineScope = lordedexScope
        // The suspend getSettings also updates _settingsStateFlow, so after complete, settings
        // reads succeed.
        builder.action { getSettings() }
        builder.catch(catch)
        builder.complete(complete)
        return builder.build()
    }

    override fun getStations(
        market: Market,
        profileMode: Customer.ProfileMode,
        catch: (Error) -> Unit,
        complete: (List<Station>) -> Unit
    ): Request {
        // Uses the given profile mode instead of PERSONAL.
        return stationsRepository.getStations(market, profileMode, catch, complete)
    }

    override fun observeCustomer(
        catch: (Error) -> Unit,
        update: (Customer?) -> Unit
    ): Observable? {
        // Same delegation as the overload that also takes a context.
        return authenticationManager.observeCustomer(
            catch,
            update
        )
    }

    override fun observeCustomerForVerificationStatus(
        context: Context,
        catch: (Error) -> Unit,
        update: (IdentityVerificationStatus?) -> Unit
    ): Observable? {
        // Delegates to the overload without a context.
        return observeCustomerForVerificationStatus(catch, update)
    }

    ///////////////////
    // Miscellaneous
    ///////////////////

    override fun updateProfile(context: Context,
                               updateUserProfileModel: UpdateUserProfileModel,
                               `catch`: (Error) -> Unit,
                               complete: () -> Unit): Request {
        val builder = RequestBuilderEmpty()
        // The request runs in lordedexScope, so it is tied to that scope's lifetime rather than
        // the caller's.
        builder.coroutineScope = lordedexScope
        builder.action {
            // Resolves to the suspend updateProfile, which adds the locale string.
            updateProfile(updateUserProfileModel)
        }
        builder.`catch`(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun logout(context: Context) {
        // The manager logs out first; only then are the rental, market, services and service
        // response caches cleared. Settings and the generic cache table are left as they are.
        authenticationManager.logOut(context)
        rentalCache.clear()
        marketCache.clear()
        servicesCache.clear()
        carsharingServiceResponseCache.clear()
    }

    ///////////////////
    // Sign Up
    ///////////////////

    override fun signUp(context: Context,
                        registrationUserInfoStepRequest: RegistrationUserInfoStepRequest,
                        `catch`: (Error) -> Unit,
                        complete: () -> Unit): Request {
        val builder = RequestBuilderEmpty()
        builder.coroutineScope = lordedexScope
        builder.action {
            // Resolves to the two-argument suspend signUp.
            signUp(context, registrationUserInfoStepRequest)
        }
        builder.`catch`(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    /**
     * Lazily builds and keeps one StateFlow. The first read starts it in the owner's lordedexScope
     * with SharingStarted.Lazily, so collection begins with the first subscriber and does not
     * stop; the value is null until the first emission.
     */
    class ServicesToShow(
        private val carsharingServiceRepository: CarsharingServiceRepository
    ) : ReadOnlyProperty<LordedexImpl, StateFlow<List<ServiceData>?>> {

        // Built on first access, in the owner's scope
        private var servicesToShow: StateFlow<List<ServiceData>?>? = null

        override fun getValue(thisRef: LordedexImpl, property: KProperty<*>): StateFlow<List<ServiceData>?> {
            // Keeps only entries whose notPreliminary is true; an emission [a (true), b (false)]
            // becomes [a].
            return servicesToShow ?: carsharingServiceRepository.serviceData.map { servicesList ->
                servicesList.filter { serviceData ->
                    serviceData.notPreliminary
                }
            }.stateIn(
                thisRef.lordedexScope,
                SharingStarted.Lazily,
                null
            ).also { servicesToShow = it }
        }
    }

    /**
     * Static helpers that need no LordedexImpl instance; they go to app-wide objects.
     */
    companion object {

        /**
         * Used to start observing our Bluetooth events.
         *
         * @param catch Called on errors.
         * @param update Called when there is something to update
         * @return The registered observable, already given the current Bluetooth state
         */
        fun observeBluetooth(`catch`: (Error) -> Unit,
                             update: (Boolean) -> Unit,
                             bluetoothStateReceiver: BluetoothStateReceiver = BluetoothStateReceiver.instance,
                             bluetoothManager: BluetoothManager = BluetoothManager): Observable {
            // The current state is pushed at once, so update gets a value without waiting for a
            // change.
            return bluetoothStateReceiver.addObservable(`catch`, update).also {
                it.onStatusChange(bluetoothManager.isBluetoothEnabled)
            }
        }

        /**
         * Called to get if Bluetooth is turned on or off.
         *
         * @return True if Bluetooth is enabled. False otherwise.
         */
        fun isBluetoothEnabled(): Boolean {
            // Reads BluetoothManager directly, not an injected manager.
            return BluetoothManager.isBluetoothEnabled
        }

        /**
         * Returns whether or not network is unavailable
         * @return true if offline, false otherwise
         */
        fun isOffline(): Boolean {
            // Negation of NetworkAdapter.isOnline.
            return !NetworkAdapter.isOnline()
        }

        /**
         * Returns whether or not network is available
         * @return true if online, false otherwise
         */
        fun isOnline(): Boolean {
            return NetworkAdapter.isOnline()
        }

        /**
         * Registers [update] to be called when the app's authentication expires.
         */
        fun observeAuthExpired(update: (() -> Unit)): AppAuthExpiredObservable {
            // Goes to AuthenticationExpiredReceiver, which create also uses for its internal
            // observer.
            return AuthenticationExpiredReceiver.addAppAuthObserver(update)
        }

        /**
         * This is our observer for location. It allows you to get updates on the users location
         *
         * @param catch Called on errors.
         * @param update Called when there is something to update.
         */
        fun observeLocation(`catch`: (Error) -> Unit, update: LocationObservable.(LatLng) -> Unit): LocationObservable {
            // LocationUtil keeps the observable; update runs with it as receiver.
            return LocationUtil.addObservable(`catch`, update)
        }

        /**
         * Observes online and offline events of our network. True for online, False for offline.
         * The current state is passed to the observer right away.
         */
        fun observeNetwork(context: Context,
                           `catch`: (Error) -> Unit,
                           update: (Boolean) -> Unit): NetworkObservable {
            // Registers update and then pushes the current online state at once.
            return NetworkObservablesManager.addObservable(update).also {
                it.onStatusChange(NetworkAdapter.isOnline())
            }
        }

        @JvmStatic
        fun sendAnalytics(subcategory: String) {
            Analytics.getInstance().sendAnalytics(subcategory)
        }

        @JvmStatic
        fun sendAnalyticsError(action: String, subcategory: String, data: AnalyticsData) {
            Analytics.getInstance().sendAnalyticsError(action, subcategory, data)
        }

        @JvmStatic
        fun sendAppEventAnalytics(action: String, subcategory: String, data: Map<String, Any>) {
            Analytics.getInstance().sendAppEventAnalytics(action, subcategory, data)
        }

        /**
         * Starts location updates.
         */
        @Throws(SdkException::class)
        fun startLocation(context: Context) {
            // Starts updates through the static LocationUtil; SdkException is declared for Java
            // callers.
            LocationUtil.startLocation(context)
        }

        @JvmStatic
        fun sendAnalytics(action: String, subcategory: String, map: Map<String, String>?) {
            Analytics.getInstance().sendAnalytics(action, subcategory, map)
        }

        @JvmStatic
        fun sendAnalytics(action: String, subcategory: String, data: AnalyticsData, map: Map<String, String>?) {
            Analytics.getInstance().sendAnalytics(action, subcategory, data, map)
        }

        @JvmStatic
        fun sendAnalytics(action: String, subcategory: String, data: Map<String, Any>, map: Map<String, String>?) {
            Analytics.getInstance().sendAnalytics(action, subcategory, data, map)
        }
    }
}
