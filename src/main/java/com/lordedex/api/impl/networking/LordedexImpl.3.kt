package com.lordedex.api.impl.networking

import android.app.Application
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.GlobalConfig
import com.lordedex.api.data.network.managers.HardwareManager
import com.lordedex.api.data.verification.network.IdentityVerificationApiService
import com.lordedex.api.domain.verification.IdentityVerificationRepository
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.domain.verification.model.IdentityVerificationSystem
import com.lordedex.api.impl.toRequest
import com.lordedex.api.impl.cache.damage.DamageDao
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.networking.repository.GeofencesRepository
import com.lordedex.api.impl.networking.repository.PaymentRepository
import com.lordedex.api.impl.networking.repository.TripActivityRepository
import com.lordedex.api.impl.networking.repository.carsharingservice.CarsharingServiceRepository
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.networking.repository.stations.StationsRepository
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.CreditCardAuthentication
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Facility
import com.lordedex.api.impl.responses.Geofence
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.PasswordPolicy
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.interfaces.PaginatedObservable
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.models.FirebaseConfiguration
import com.lordedex.api.offline.objectcache.EndRentalWithoutNetworkCache
import com.lordedex.api.offline.objectcache.FacilityCache
import com.lordedex.api.utils.NearestMarket
import com.lordedex.api.utils.RequestBuilder
import com.lordedex.api.utils.action
import com.lordedex.api.utils.catch_
import com.lordedex.api.utils.complete
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class LordedexImpl : NetworkingBaseImpl<RetrofitCalls>(), Lordedex {

    internal var initializedWithServices: Boolean = false
    internal val applicationContext: Application
    internal val config: GlobalConfig
    private val lordedexScope: CoroutineScope
    val hardwareManager: HardwareManager
    internal val endRentalWithoutNetworkCache: EndRentalWithoutNetworkCache
    private val locationUtil: LocationUtil
    private val marketRepository: MarketRepository
    private val stationsRepository: StationsRepository
    private val createAsyncRequestFactory: CreateAsyncRequestFactory
    private val facilityCache: FacilityCache
    private val carsharingServiceRepository: CarsharingServiceRepository
    private val paymentRepository: PaymentRepository
    private val geofencesRepository: GeofencesRepository
    private val tripActivityRepository: TripActivityRepository
    internal val damageDao: DamageDao
    private val identityVerificationRepository: IdentityVerificationRepository

    override fun getFirebaseConfiguration(): FirebaseConfiguration {
        // This reads a StateFlow snapshot synchronously. Callers get whatever settings are held at
        // this moment, which may still be an initial value.
        return getSettingsStateFlow().value
    }

    override fun getGeofences(
        `catch`: (Error) -> Unit,
        complete: (List<Geofence>) -> Unit
    ): Request {
        return geofencesRepository.getGeofences(`catch`, complete)
    }

    override fun getCurrentMarketIfAvailable(): Market? {
        return marketRepository.getCurrentMarketIfAvailable()
    }

    /**
     * The getter recomputes on every read from the current login state and location. Two reads can
     * differ if either changes in between.
     */
    internal val marketIdForConsentsAndPrivacyDocument: Long?
        get() = marketRepository.getMarketIdForConsentsAndPrivacyDocument(
            isCustomerLoggedIn(), locationUtil
        )

    override fun getMarketType(): MarketType = marketRepository.getMarketType()

    override fun getMarkets(
        `catch`: (Error) -> Unit,
        complete: (List<Market>) -> Unit
    ): Request = marketRepository.getMarkets(`catch`, complete)

    override fun getNearestMarketByPosition(
        position: LatLng,
        `catch`: (Error) -> Unit,
        complete: (NearestMarket?) -> Unit
    ): Request = marketRepository.getNearestMarketByPosition(position, `catch`,complete)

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
    override fun <T> getCacheData(
        identifiedId: Long,
        clazz: Class<T>,
        `catch`: (Error) -> Unit,
        complete: (T) -> Unit,
    ): Request =
        lordedexScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                `catch`(Error(false, cause = throwable))
            }
        ) {
            // This two-argument getCacheData is a different overload, not a recursive call to this
            // one. Anything thrown here, including from complete, reaches the handler above and is
            // passed to catch as Error(false, cause).
            complete(getCacheData(identifiedId, clazz))
        }.toRequest()


    /**
     * Loads all cached items of the given class.
     */
    override fun <T> getCacheForType(
        clazz: Class<T>,
        `catch`: (Error) -> Unit,
        complete: (List<T>) -> Unit,
    ): Request =
        lordedexScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                `catch`(Error(false, cause = throwable))
            }
        ) {
            // This getCacheForType(clazz) is the one-argument overload, not this method. A failure
            // in it or in complete is reported once through catch as Error(false, cause).
            complete(getCacheForType(clazz))
        }.toRequest()

    override fun getCachedStations(): List<Station> = stationsRepository.getCachedStations()


    override fun getCarsharingService(
        serviceId: Long,
        `catch`: (Error) -> Unit,
        complete: (Service) -> Unit,
    ): Request = carsharingServiceRepository.getCarsharingService(serviceId, `catch`,complete)

    /**
     * This instance is passed in so the repository can call back into it while loading services.
     */
    override fun getCarsharingServices(
        `catch`: (Error) -> Unit,
        complete: (Set<Service>) -> Unit,
    ): Request = carsharingServiceRepository.getCarsharingServices(this, `catch`, complete)

    /**
     * This instance is passed along with the market, so the result depends on this object's state
     * as well as the market.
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

    override fun getLatLng() = locationUtil.getLatLng()

    /**
     * The result is nullable. loggedInCustomer maps the current flow state, and callers must
     * handle null when no customer is logged in.
     */
    override fun getLoggedInCustomer(): Customer? =
        loggedInCustomer(getLoggedInCustomerFlow().value)

    override fun getPaymentCards(
        `catch`: (Error) -> Unit,
        complete: (List<CreditCard>) -> Unit,
    ): Request = paymentRepository.getPaymentCards(`catch`,complete)


    /**
     * Like getCarsharingServices, the repository receives this instance along with the callbacks.
     */
    override fun getCreditCardAuth(
        `catch`: (Error) -> Unit, complete: (CreditCardAuthentication) -> Unit
    ): Request = paymentRepository.getCreditCardAuth(this, `catch`,complete)



    override fun getCurrentCustomerVerificationStatus(
        `catch`: (Error) -> Unit,
        complete: (IdentityVerificationStatus) -> Unit
    ): Request {
        val builder = RequestBuilder<IdentityVerificationStatus>()
        // The scope is assigned before build() so the built request uses lordedexScope.
        builder.coroutineScope = lordedexScope
        builder.action {
            // The no-argument getCurrentCustomerVerificationStatus is a separate overload. Calling
            // the callback version here would recurse without end.
            getCurrentCustomerVerificationStatus()
        }
        builder.catch_(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun getCustomer(
        `catch`: (Error) -> Unit,
        complete: (Customer) -> Unit
    ): Request {
        val builder = RequestBuilder<Customer>()
        builder.coroutineScope = lordedexScope
        builder.action {
            // The no-argument getCustomer is a separate overload, not this callback method. It
            // runs within lordedexScope, assigned above.
            getCustomer()
        }
        builder.catch_(`catch`)
        builder.complete(complete)
        return builder.build()
    }

    override fun getIdentityVerificationDocumentSpecifications(
        `catch`: (Error) -> Unit,
        complete: (List<DocumentSpecification>) -> Unit
    ): Request {
        // Errors from the suspend block go to catch and results go to complete, both through the
        // factory.
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            identityVerificationRepository.fetchOrderedDocumentSpecifications()
        }
    }

    override fun getIdentityVerificationSystem(
        `catch`: (Error) -> Unit,
        complete: (IdentityVerificationSystem) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            // This is read inside the lambda, so the market comes from the location at the moment
            // the block runs, not when this method is called. A later call can give a different
            // system after the device moves.
            identityVerificationRepository.fetchIdentityVerificationSystem(
                market = marketRepository.getMarketForLocation(locationUtil.getLatLng())
            )
        }
    }

    override fun getIdentityVerificationApiService(): IdentityVerificationApiService {
        return getIdentityVerificationApiServiceInstance()
    }


    override fun getPasswordPolicy(): PasswordPolicy {
        // This comes from the same settings snapshot as getFirebaseConfiguration, so both reflect
        // the settings held at call time.
        return getSettingsStateFlow().value.passwordPolicyResponse
    }

    /**
     * Get the density so we can retrieve the correct images
     */
    internal val densityForDevice: String
        get() =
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
}
