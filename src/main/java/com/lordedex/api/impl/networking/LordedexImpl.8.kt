package com.lordedex.api.impl.networking

import android.app.Application
import android.content.IntentFilter
import com.lordedex.api.GlobalConfig
import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.analytics.reporting.CrashReporter
import com.lordedex.api.ble.receiver.BluetoothStateReceiver
import com.lordedex.api.data.database.LordedexDatabase
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.data.network.managers.AuthenticationManager
import com.lordedex.api.data.network.managers.CustomerManager
import com.lordedex.api.data.network.managers.HardwareManager
import com.lordedex.api.data.network.services.CustomerAuthenticationService
import com.lordedex.api.data.network.services.SettingsService
import com.lordedex.api.data.verification.IdentityVerificationRepositoryImpl
import com.lordedex.api.data.verification.datastore.NewManualIdentityVerificationStore
import com.lordedex.api.domain.verification.IdentityVerificationRepository
import com.lordedex.api.impl.cache.damage.DamageDao
import com.lordedex.api.impl.cache.generic.RoomGenericCacheManager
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
import com.lordedex.api.impl.observables.paginated.markets.PaginatedMarketsObservableFactory
import com.lordedex.api.impl.observables.paginated.privacy.option.PaginatedPrivacyOptionsObservableFactory
import com.lordedex.api.impl.observables.paginated.privacy.policy.PaginatedPrivacyPolicyDocumentAgreementObservableFactory
import com.lordedex.api.impl.observables.paginated.privacy.policy.PaginatedPrivacyPolicyDocumentsObservableFactory
import com.lordedex.api.impl.observables.paginated.rental.PaginatedRentalObservableFactory
import com.lordedex.api.impl.utils.AppUpgradeVerifier
import com.lordedex.api.impl.utils.AuthenticationUtils
import com.lordedex.api.impl.utils.Expiration
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.Prefs
import com.lordedex.api.impl.utils.RetrofitClient
import com.lordedex.api.impl.utils.TimeUntilExpiration
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.date.DateProvider
import com.lordedex.api.impl.utils.geofence.GeofenceHelperImpl
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.cache.generic.GenericCacheManager
import com.lordedex.api.interfaces.models.AppUpgradeRequirement
import com.lordedex.api.offline.objectcache.CarsharingServiceResponseCache
import com.lordedex.api.offline.objectcache.CreditCardsCache
import com.lordedex.api.offline.objectcache.CustomerCache
import com.lordedex.api.offline.objectcache.EndRentalWithoutNetworkCache
import com.lordedex.api.offline.objectcache.FacilityCache
import com.lordedex.api.offline.objectcache.MarketCache
import com.lordedex.api.offline.objectcache.RentalCache
import com.lordedex.api.offline.objectcache.ServicesCache
import com.lordedex.api.offline.objectcache.SettingsCache
import com.lordedex.api.offline.objectcache.StationCache
import com.lordedex.api.offline.objectcache.VehicleLocationFeedbackCache
import com.lordedex.api.offline.receiver.NetworkStateReceiver
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Builds and owns every repository, cache and manager behind the Lordedex interface. All of them
 * are created in the constructor, so a construction failure leaves no usable instance.
 */
open class LordedexImpl(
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
    firebaseUtil: FirebaseUtil,
    endRentalWithoutNetworkCache: EndRentalWithoutNetworkCache
) : NetworkingBaseImpl<RetrofitCalls>(RetrofitCalls::class.java, retrofitClient, analyticsHandler), Lordedex {

    private val rentalCache: RentalCache
    internal val applicationContext: Application
    internal val config: GlobalConfig
    internal val authenticationUtils: AuthenticationUtils
    private val analyticsHandler: AnalyticsHandler
    private val createAsyncRequestFactory: CreateAsyncRequestFactory
    private val servicesCache: ServicesCache
    private val facilityCache: FacilityCache
    private val vehicleLocationFeedbackCache: VehicleLocationFeedbackCache

    private val appUpgradeVerifier: AppUpgradeVerifier

    private val dateProvider: DateProvider
    private val locationUtil: LocationUtil

    private val carsharingServiceResponseCache: CarsharingServiceResponseCache
    private val rentalFirebaseObservableFactory: RentalFirebaseObservableFactory

    /**
     * Database
     */
    private val lordedexDatabase: LordedexDatabase

    private val firebaseUtil: FirebaseUtil

    private val endRentalWithoutNetworkCache: EndRentalWithoutNetworkCache

    /**
     * Scope for the servicesToShow stateIn. The sharing coroutine runs on Dispatchers.Main and
     * lives as long as lordedexJob.
     */
    private val lordedexJob = Job()
    /**
     * A coroutine launched here is a child of lordedexJob, so cancelling that job stops it.
     */
    private val lordedexScope = CoroutineScope(Dispatchers.Main + lordedexJob)

    private val customerCache: CustomerCache
    private val customerAuthenticationRepository: CustomerAuthenticationRepository
    private val _loggedInCustomerFlow: MutableStateFlow<SdkCustomerState>
    private val settingsRepository: SettingsRepository

    // Market related dependencies
    private val marketCache: MarketCache
    private val marketRepository: MarketRepository

    // Stations related dependencies
    private val stationsRepository: StationsRepository

    // Carsharing service related dependencies
    private val carsharingServiceRepository: CarsharingServiceRepository

    // Generic Cache related dependencies
    private val genericCacheManager: GenericCacheManager

    private val hardwareManager: HardwareManager

    // Geofences related dependencies
    private val geofencesRepository: GeofencesRepository

    // Trip Activity related dependencies
    private val tripActivityRepository: TripActivityRepository

    // Policy documents related dependencies
    private val policyDocumentsRepository: PolicyDocumentsRepository

    // DAO Instances
    private val damageDao: DamageDao

    // Identity verification
    private val identityVerificationRepository: IdentityVerificationRepository

    // Payment service instances
    private val paymentRepository: PaymentRepository

    // Promo Codes
    private val promoCodeRepository: PromoCodeRepository

    private val authenticationManager: AuthenticationManager

    private val customerManager: CustomerManager

    /**
     * Reassigned over time; the first value is set in the second init block.
     */
    private var appUpgradeRequirement: Expiration<out AppUpgradeRequirement>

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


        // This cache lives inside customerAuthenticationRepository, which both managers below
        // share.
        customerCache = CustomerCache(applicationContext)
        customerAuthenticationRepository = CustomerAuthenticationRepository(
            retrofitClient.getClient().create(CustomerAuthenticationService::class.java),
            customerCache
        )


        // Starts logged out. It is assigned before the first getLoggedInCustomerFlow() call below,
        // which the repositories depend on.
        _loggedInCustomerFlow = MutableStateFlow(SdkCustomerState.LoggedOutCustomerState)

        // One helper is shared by all repositories and factories below
        val networkExecutorHelper = NetworkExecutorHelper(analyticsHandler)

        settingsRepository = SettingsRepository(
            retrofitClient.getClient().create(SettingsService::class.java),
            SettingsCache(applicationContext)
        )

        // The same cache instance is given to both MarketRepository and MarketApiService.
        marketCache = MarketCache(applicationContext)
        marketRepository = MarketRepository(
            createAsyncRequestFactory,
            marketCache,
            MarketApiService(
                marketCache,
                PaginatedMarketsObservableFactory(
                    networkExecutorHelper,
                    getRetrofitCalls()
                ),
                getLoggedInCustomerFlow()
            ),
            MarketOperationsHelper()
        )

        stationsRepository = StationsRepository(
            createAsyncRequestFactory,
            StationsApiService(
                StationCache(applicationContext),
                networkExecutorHelper,
                getRetrofitCalls()
            )
        )

        // One instance is shared by carsharingServiceRepository, geofencesRepository and
        // authenticationManager.
        val carsharingServiceApiService = CarsharingServiceApiService(
            applicationContext = applicationContext,
            networkExecutorHelper = networkExecutorHelper,
            retrofitCalls = getRetrofitCalls(),
            servicesCache = servicesCache,
            geofenceHelper = GeofenceHelperImpl,
            loggedInCustomerFlow = getLoggedInCustomerFlow()
        )

        carsharingServiceRepository = CarsharingServiceRepository(
            createAsyncRequestFactory,
            marketRepository,
            marketOperationsHelper = marketOperationsHelper,
            ServiceRegionFirebaseObservableFactory(),
            carsharingServiceApiService
        )

        // The manager is backed by the general cache DAO from lordedexDatabase.
        genericCacheManager = RoomGenericCacheManager.getInstance(lordedexDatabase.getGeneralCacheDao(), analyticsHandler)

        // Construction throws if MICROSERVICE_BASE_URL is absent or not a String, or if the
        // environment auth token is null. initialize() is called at once, before any later
        // repository exists.
        hardwareManager = HardwareManager(
            applicationContext = applicationContext,
            config = config,
            endPoint = config.getConfig("MICROSERVICE_BASE_URL") as String,
            authCredentials = authenticationUtils.getEnvironmentAuthToken()!!,
            analyticsHandler = analyticsHandler,
            genericCacheManager = genericCacheManager
        ).also { it.initialize() }


        geofencesRepository = GeofencesRepository(
            createAsyncRequestFactory,
            networkExecutorHelper,
            getRetrofitCalls(),
            carsharingServiceApiService,
            GeofenceHelperImpl
        )

        tripActivityRepository = TripActivityRepository(
            createAsyncRequestFactory,
            PaginatedRentalObservableFactory(
                networkExecutorHelper,
                getRetrofitCalls()
            ),
            getRetrofitCalls(),
            analyticsHandler
        )

        // Receives this while the constructor is still running. Fields assigned later in this
        // block, the servicesToShow delegate and everything in the second init block are not set
        // yet at this point.
        policyDocumentsRepository = PolicyDocumentsRepository(
            createAsyncRequestFactory = createAsyncRequestFactory,
            networkExecutorHelper = networkExecutorHelper,
            retrofitCalls = getRetrofitCalls(),
            paginatedPrivacyPolicyDocumentsObservableFactory = PaginatedPrivacyPolicyDocumentsObservableFactory(
                networkExecutorHelper,
                getRetrofitCalls(),
                marketRepository,
                locationUtil,
                getLoggedInCustomerFlow()
            ),
            paginatedPrivacyOptionsObservableFactory = PaginatedPrivacyOptionsObservableFactory(
                networkExecutorHelper,
                getRetrofitCalls(),
                marketRepository,
                locationUtil,
                getLoggedInCustomerFlow()
            ),
            paginatedPrivacyPolicyDocumentAgreementObservableFactory = PaginatedPrivacyPolicyDocumentAgreementObservableFactory(
                networkExecutorHelper,
                getRetrofitCalls()
            ),
            this,
            getLoggedInCustomerFlow()
        )

        // Held for the lifetime of this object and taken from the same database as the generic
        // cache.
        damageDao = lordedexDatabase.damageDao()

        // Like the policy documents repository, this gets this before construction has finished.
        identityVerificationRepository = IdentityVerificationRepositoryImpl(
            manualIdentityVerificationStore = NewManualIdentityVerificationStore(
                this
            ),
            identityVerificationApiService = getIdentityVerificationApiServiceInstance(),
            networkExecutorHelper = networkExecutorHelper,
            this
        )

        // Payment service instances
        paymentRepository = PaymentRepository(
            createAsyncRequestFactory = createAsyncRequestFactory,
            retrofitCalls = getRetrofitCalls(),
            networkExecutorHelper = networkExecutorHelper,
            loggedInCustomerState = getLoggedInCustomerFlow(),
            creditCardsCache = CreditCardsCache(applicationContext)
        )

        promoCodeRepository = PromoCodeRepository(
            createAsyncRequestFactory = createAsyncRequestFactory,
            networkExecutorHelper = networkExecutorHelper,
            retrofitCalls = getRetrofitCalls()
        )

        // This callback only ever sets initializedWithServices to false. Nothing passed here sets
        // it back to true.
        authenticationManager = AuthenticationManager(
            customerAuthenticationRepository = customerAuthenticationRepository,
            carsharingServiceApiService,
            authenticationUtils = authenticationUtils,
            hardwareManager = hardwareManager,
            _loggedInCustomerFlow = _loggedInCustomerFlow,
            crashReporter = crashReporter,
            analyticsHandler = analyticsHandler,
            firebaseUtil = firebaseUtil,
            setInitializedWithServices = { initializedWithServices = false }
        )

        // Gets the same customerAuthenticationRepository and the same MutableStateFlow instance as
        // authenticationManager, not copies.
        customerManager = CustomerManager(
            customerAuthenticationRepository,
            _loggedInCustomerFlow
        )
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this delegate must
     * stay below the block that assigns carsharingServiceRepository. The delegate object is
     * created here, but its flow is only built on first read.
     */
    val servicesToShow: StateFlow<List<ServiceData>?> by ServicesToShow(carsharingServiceRepository)

    /**
     * Runs after the first init block and after the servicesToShow delegate is created.
     */
    init {
        // Seeded with None and TimeUntilExpiration.IMMEDIATE, so the initial value is marked to
        // expire at once rather than held.
        appUpgradeRequirement = Expiration(
            AppUpgradeRequirement.None,
            TimeUntilExpiration.IMMEDIATE,
            dateProvider
        )

        Prefs.setup(applicationContext)

        // Started once per construction. A second LordedexImpl would call start again.
        NetworkStateReceiver.start(applicationContext)

        // Registered on the application context, so the receiver is not tied to any activity. It
        // hears Bluetooth adapter on/off state broadcasts.
        applicationContext.applicationContext.registerReceiver(
            bluetoothStateReceiver,
            IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED")
        )
    }

    /**
     * Property delegate that exposes only services whose notPreliminary flag is true. The value is
     * null until the repository's serviceData first emits, which tells "not loaded yet" apart from
     * "no services".
     */
    class ServicesToShow(
        private val carsharingServiceRepository: CarsharingServiceRepository
    ) : ReadOnlyProperty<LordedexImpl, StateFlow<List<ServiceData>?>> {

        // Built on first access, in the owner's scope
        private var servicesToShow: StateFlow<List<ServiceData>?>? = null

        override fun getValue(thisRef: LordedexImpl, property: KProperty<*>): StateFlow<List<ServiceData>?> {
            // The first read builds the flow and caches it. Later reads return the same StateFlow.
            // Example: an upstream list [A(notPreliminary = true), B(notPreliminary = false)]
            // becomes [A]. An empty list passes through as an empty list.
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

    companion object
}
