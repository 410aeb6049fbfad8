/*
 * Declares the public face of the SDK. The interface lists callback-style operations that return a
 * Request or Observable handle, and many of them have a suspend twin that returns the result
 * directly. The companion object builds one LordedexImpl in create, keeps it in a volatile field
 * using double-checked locking, and hands it out through getInstance. Its static helpers forward
 * to LordedexImpl's own static members. create must run first; until it has built the instance,
 * getInstance throws and deviceDensity is unset.
 */
package com.lordedex.api.interfaces

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.GlobalConfig
import com.lordedex.api.analytics.AnalyticsHandlerImpl
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.analytics.reporting.CrashReporter
import com.lordedex.api.ble.receiver.BluetoothStateReceiver
import com.lordedex.api.data.database.LordedexDatabase
import com.lordedex.api.data.verification.network.IdentityVerificationApiService
import com.lordedex.api.domain.userprofile.UpdateUserProfileModel
import com.lordedex.api.domain.verification.model.DocumentSpecification
import com.lordedex.api.domain.verification.model.IdentityVerificationStatus
import com.lordedex.api.domain.verification.model.IdentityVerificationSystem
import com.lordedex.api.impl.AppLifeCycleObserver
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.events.firebase.rental.RentalFirebaseObservableFactory
import com.lordedex.api.impl.networking.DummyRequest
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.networking.repository.market.MarketOperationsHelper
import com.lordedex.api.impl.observables.LocationObservable
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.AppNotificationInfo
import com.lordedex.api.impl.responses.CreditBalanceInfo
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.CreditCardAuthentication
import com.lordedex.api.impl.responses.Customer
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
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.impl.responses.Station
import com.lordedex.api.impl.responses.SystemStatus
import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.responses.reservationcriteria.ReservationSteps
import com.lordedex.api.impl.utils.AppUpgradeVerifier
import com.lordedex.api.impl.utils.AuthenticationUtils
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.RetrofitClient
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactoryImpl
import com.lordedex.api.impl.utils.date.DateProvider
import com.lordedex.api.interfaces.models.AnalyticsEvent
import com.lordedex.api.interfaces.models.AppUpgradeRequirement
import com.lordedex.api.interfaces.models.FirebaseConfiguration
import com.lordedex.api.interfaces.models.MarketCacheState
import com.lordedex.api.interfaces.models.RoleResourceModel
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.objectcache.CarsharingServiceResponseCache
import com.lordedex.api.offline.objectcache.EndRentalWithoutNetworkCache
import com.lordedex.api.offline.objectcache.FacilityCache
import com.lordedex.api.offline.objectcache.RentalCache
import com.lordedex.api.offline.objectcache.ServicesCache
import com.lordedex.api.offline.objectcache.VehicleLocationFeedbackCache
import com.lordedex.api.utils.NearestMarket
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.api.utils.logging.AppLogsTree
import com.lordedex.api.utils.logging.CarSharingReleaseTree
import timber.log.Timber
import java.io.File
import java.util.Date

public interface Lordedex {

    /**
     * Holds the process-wide instance. Loading this companion for any reason, even a static
     * analytics call, runs its init block once.
     */
    public companion object {
        /**
         * Volatile makes a write done inside the synchronized block visible to the unlocked first
         * null check on other threads, which double-checked locking needs.
         */
        @Volatile
        private var internalInstance: Lordedex? = null
        /**
         * Assigned only in create when a new instance is built. Reading it before then throws
         * UninitializedPropertyAccessException, as with any lateinit property.
         */
        public lateinit var deviceDensity: String

        /**
         * Runs once per process when the companion is first touched, so the logging trees are
         * planted once. The androidx lifecycle registry expects addObserver on the main thread, so
         * that first touch belongs there.
         */
        init {
            Timber.plant(CarSharingReleaseTree(), AppLogsTree())
            ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifeCycleObserver())
        }

        /**
         * The first call builds the instance, stores it, starts its create and returns that
         * Request. Later calls invoke complete at once and return a DummyRequest. The dependencies
         * below are built on every call, before the singleton check.
         */
        public fun create(
            application: Application,
            config: GlobalConfig,
            `catch`: ((Error) -> Unit),
            complete: () -> Unit
        ): Request {
            NetworkAdapter.initialize(application)
            // Both config values are cast to String. A value of another type, or a null one, makes
            // the cast throw before any instance exists.
            val authenticationToken = config.getConfig("ENVIRONMENT_AUTH_TOKEN") as String
            val authUtil = AuthenticationUtils(authenticationToken)
            val endpoint = config.getConfig("ENDPOINT_URL") as String
            val retrofitClient = RetrofitClient(application, authUtil, endpoint)
            val analyticsHandler = AnalyticsHandlerImpl()
            val createAsyncRequestFactory = CreateAsyncRequestFactoryImpl()

            // The unlocked check is the fast path; once an instance exists, no call takes the lock
            // again.
            if (internalInstance == null) {
                Timber.d("internal Instance is null 1st check")

                // The lock is the companion object itself. A second check is needed because
                // another thread may have stored an instance between the first check and taking
                // the lock.
                synchronized(this) {
                    // The if-expression's value is returned from create directly. The code after
                    // the outer if therefore runs only when the first check already saw an
                    // instance.
                    return if (internalInstance == null) {
                        Timber.d("internal Instance is null 2nd check")
                        LordedexImpl(
                            RentalCache(application),
                            application,
                            CrashReporter.getInstance(),
                            config,
                            retrofitClient,
                            authUtil,
                            analyticsHandler,
                            createAsyncRequestFactory,
                            ServicesCache(application),
                            FacilityCache(application),
                            VehicleLocationFeedbackCache(application),
                            AppUpgradeVerifier(analyticsHandler),
                            DateProvider(),
                            LocationUtil,
                            CarsharingServiceResponseCache(application),
                            RentalFirebaseObservableFactory(),
                            MarketOperationsHelper(),
                            BluetoothStateReceiver.instance,
                            LordedexDatabase.getInstance(application),
                            endRentalWithoutNetworkCache = EndRentalWithoutNetworkCache(application)
                        ).also {
                            // The instance is stored before its own create starts, so getInstance
                            // works during that start-up. The error callback does not clear it, so
                            // after a failure, later create calls take the already-built path and
                            // do not retry.
                            internalInstance = it
                            // Read from the new instance so the static deviceDensity is ready as
                            // soon as the singleton is.
                            deviceDensity = it.getDensityForDevice()
                        }.create({
                            // Errors are logged with their throwable and then passed to the
                            // caller's catch. Success reaches complete through the second lambda.
                            Timber.e(it.throwable, "Lordedex create error")
                            `catch`(it)
                        }, { complete() })
                    } else {
                        // Another thread built the instance between the two checks. complete runs
                        // synchronously while this thread still holds the lock.
                        Timber.d("Not null case 2 $internalInstance")
                        complete()
                        DummyRequest()
                    }
                }
            }
            // Reached only through the fast path. complete runs synchronously on the caller's
            // thread, and the returned DummyRequest stands for no new work.
            Timber.d("Not null case 1 $internalInstance")
            complete()
            return DummyRequest()
        }

        /**
         * Call this to retrieve a singleton instance of Lordedex
         * @return Lordedex
         */
        public fun getInstance(): Lordedex =
            internalInstance
                ?: throw IllegalStateException("Lordedex object does not exist.")

        // static calling
        public fun isBluetoothEnabled(): Boolean = LordedexImpl.isBluetoothEnabled()

        /**
         * These static helpers forward to LordedexImpl's own static members rather than to
         * internalInstance, so they do not go through getInstance() and its exception.
         */
        public fun isOffline(): Boolean = LordedexImpl.isOffline()

        /**
         * Same static forwarding as isOffline, so it works before create.
         */
        public fun isOnline(): Boolean = LordedexImpl.isOnline()

        /**
         * Returns the Observable handle from LordedexImpl; the callback has no arguments.
         */
        public fun observeAuthExpired(update: () -> Unit): Observable =
            LordedexImpl.observeAuthExpired(update)

        /**
         * Takes an error handler plus a Boolean update, which is the shape shared by the observe
         * helpers here.
         */
        public fun observeBluetooth(
            `catch`: ((Error) -> Unit), update: (Boolean) -> Unit,
        ): Observable =
            LordedexImpl.observeBluetooth(`catch`, update)

        /**
         * update runs with a LocationObservable receiver, so its body can use that observable's
         * members without a qualifier.
         */
        public fun observeLocation(
            `catch`: ((Error) -> Unit),
            update: LocationObservable.(LatLng) -> Unit
        ): Observable =
            LordedexImpl.observeLocation(`catch`, update)


        /**
         * Unlike the other static observers, this one needs a Context from the caller.
         */
        public fun observeNetwork(
            context: Context,
            `catch`: ((Error) -> Unit),
            update: (Boolean) -> Unit
        ): Observable =
            LordedexImpl.observeNetwork(context, `catch`, update)

        /**
         * The analytics helpers are overloads differing only in which parts of an event they
         * carry; each forwards unchanged.
         */
        public fun sendAnalytics(subcategory: String) =
            LordedexImpl.sendAnalytics(subcategory)

        /**
         * Error events carry structured AnalyticsData but no extra string map.
         */
        public fun sendAnalyticsError(action: String, subcategory: String, data: AnalyticsData) =
            LordedexImpl.sendAnalyticsError(action, subcategory, data)

        /**
         * Application events take a free-form map whose values may be any type.
         */
        public fun sendAppEventAnalytics(action: String, subcategory: String, data: Map<String, Any>) =
            LordedexImpl.sendAppEventAnalytics(action, subcategory, data)

        @Throws(SdkException::class)
        public fun startLocation(context: Context) =
            LordedexImpl.startLocation(context)

        /**
         * The extra map is nullable, so callers with no extra fields can pass null.
         */
        public fun sendAnalytics(action: String, subcategory: String, map: Map<String, String>?) =
            LordedexImpl.sendAnalytics(action, subcategory, map)

        /**
         * Combines structured AnalyticsData with the optional string map.
         */
        public fun sendAnalytics(
            action: String,
            subcategory: String,
            data: AnalyticsData,
            map: Map<String, String>?
        ) =
            LordedexImpl.sendAnalytics(action, subcategory, data, map)

        /**
         * Wraps one key and value into AnalyticsData with AnalyticsData.entry, then uses the same
         * LordedexImpl call as the overload above. For example, key "screen" and value "map"
         * become a single-entry AnalyticsData.
         */
        public fun sendAnalytics(
            action: String,
            subcategory: String,
            analyticsDataKey: String,
            analyticsDataValue: String,
            map: Map<String, String>?
        ) =
            LordedexImpl.sendAnalytics(
                action,
                subcategory,
                AnalyticsData.entry(analyticsDataKey, analyticsDataValue),
                map
            )

        /**
         * Same as above, but the data is a plain map with values of any type instead of
         * AnalyticsData.
         */
        public fun sendAnalytics(
            action: String,
            subcategory: String,
            data: Map<String, Any>,
            map: Map<String, String>?
        ) =
            LordedexImpl.sendAnalytics(action, subcategory, data, map)

    }

    /**
     * Callback members take an onError handler and a success handler and return a Request handle
     * for the work they start.
     */
    public fun activatePromoCode(
        promoCode: String,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Needs a Context and a card template URL; the new CreditCard is passed to onSuccess.
     */
    public fun addPaymentCard(
        context: Context,
        cardTemplateUrl: String,
        accountHolderVerification: Boolean,
        cardTag: CreditCard.CardTag,
        onError: ((Error) -> Unit),
        onSuccess: (CreditCard) -> Unit,
    ): Request

    /**
     * Synchronous, with no callbacks: the answer is returned directly.
     */
    public fun checkLocationPermission(context: Context): Boolean

    /**
     * Removes one cached entry, chosen by a Long id and the stored class. T: Any limits T to
     * non-null types.
     */
    public fun <T : Any> clearCacheData(
        cacheSite: Long,
        cls: Class<T>,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Suspend twin of the method above; the id is named identifiedId here.
     */
    public suspend fun <T : Any> clearCacheData(identifiedId: Long, clazz: Class<T>)

    /**
     * Clears every cached entry of the given class, not just one id.
     */
    public fun <T : Any> clearCacheForType(
        cacheClass: Class<T>, onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Suspend twin: it completes normally instead of calling onSuccess.
     */
    public suspend fun <T : Any> clearCacheForType(clazz: Class<T>)

    /**
     * Works on the whole generic cache table, with no id or class filter.
     */
    public fun clearGenericCacheTable(onError: ((Error) -> Unit), onSuccess: () -> Unit): Request

    public suspend fun clearGenericCacheTable()

    /**
     * Fire-and-forget: no callbacks and no handle to track.
     */
    public fun clearGeofences()

    public fun completeIdentityVerification(
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Both dates are java.util.Date values; success passes no data.
     */
    public fun createDriverLicense(
        driverLicenseNumber: String,
        driverLicenseExpiryDate: Date,
        dateOfBirth: Date,
        driverLicenseIssueState: String,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Suspend twin with the same four arguments.
     */
    public suspend fun createDriverLicense(
        driverLicenseNumber: String,
        driverLicenseExpiryDate: Date,
        dateOfBirth: Date,
        driverLicenseIssueState: String,
    )

    /**
     * Counterpart of setCurrentMarket; afterwards getCurrentMarketIfAvailable has no market to
     * return.
     */
    public fun clearCurrentMarket()

    /**
     * Takes the CreditCard object itself rather than an id.
     */
    public fun deletePaymentCard(
        card: CreditCard,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * onSuccess receives T?, so callers must handle a null result for the id and class they asked
     * for.
     */
    public fun <T : Any> getCacheData(
        cacheSite: Long,
        cls: Class<T>,
        onError: ((Error) -> Unit),
        onSuccess: (T?) -> Unit
    ): Request

    /**
     * Suspend twin; the result is nullable for the same reason.
     */
    public suspend fun <T : Any> getCacheData(identifiedId: Long, clazz: Class<T>): T?

    public fun <T : Any> getCacheForType(
        cacheClass: Class<T>, onError: ((Error) -> Unit),
        onSuccess: (List<T>) -> Unit
    ): Request

    /**
     * Returns every cached entry of a class as a list.
     */
    public suspend fun <T : Any> getCacheForType(clazz: Class<T>): List<T>

    /**
     * The Service passed to onSuccess is nullable, so a lookup by id can succeed with no service.
     */
    public fun getCarsharingService(
        id: Long,
        onError: ((Error) -> Unit),
        onSuccess: (Service?) -> Unit
    ): Request

    /**
     * Results come as a Set, so there are no duplicates and no order to rely on.
     */
    public fun getCarsharingServices(onError: ((Error) -> Unit), onSuccess: (Set<Service>) -> Unit): Request

    /**
     * Same as above, limited to the given market.
     */
    public fun getCarsharingServicesForMarket(
        market: Market,
        onError: ((Error) -> Unit),
        onSuccess: (Set<Service>) -> Unit
    ): Request

    public fun getCreditCardAuth(
        onError: ((Error) -> Unit),
        onSuccess: (CreditCardAuthentication) -> Unit
    ): Request

    public fun getCurrentCustomerVerificationStatus(
        onError: ((Error) -> Unit),
        onSuccess: (IdentityVerificationStatus?) -> Unit
    ): Request

    /**
     * Suspend twin; the status is nullable, as in the callback version.
     */
    public suspend fun getCurrentCustomerVerificationStatus(): IdentityVerificationStatus?

    public fun getCachedStations(): List<Station>

    /**
     * Null while no market has been chosen.
     */
    public fun getCurrentMarketIfAvailable(): Market?

    public fun getCustomer(onError: ((Error) -> Unit), onSuccess: (Customer) -> Unit): Request

    /**
     * Suspend and non-null, unlike getLoggedInCustomer, which answers synchronously and may return
     * null.
     */
    public suspend fun getCustomer(): Customer

    public fun getFirebaseConfiguration(): FirebaseConfiguration

    public fun getGeofences(
        onError: ((Error) -> Unit),
        onSuccess: (List<Geofence>) -> Unit
    ): Request

    /**
     * Nullable, so callers must handle the case where no service is available.
     */
    public fun getIdentityVerificationApiService(): IdentityVerificationApiService?

    public fun getIdentityVerificationDocumentSpecifications(
        onError: ((Error) -> Unit),
        onSuccess: (List<DocumentSpecification>) -> Unit
    ): Request

    /**
     * The system passed to onSuccess is nullable.
     */
    public fun getIdentityVerificationSystem(
        onError: ((Error) -> Unit),
        onSuccess: (IdentityVerificationSystem?) -> Unit
    ): Request

    /**
     * Synchronous and non-null; it returns a LatLng without a callback.
     */
    public fun getLatLng(): LatLng

    /**
     * Synchronous; null stands for no logged-in customer.
     */
    public fun getLoggedInCustomer(): Customer?

    public fun getMarketType(): MarketType

    /**
     * Loads the full market list through callbacks.
     */
    public fun getMarkets(
        onError: ((Error) -> Unit),
        onSuccess: (List<Market>) -> Unit
    ): Request

    /**
     * dropzoneFilter is a predicate on Market, used in the search with the given position.
     */
    public fun getNearestMarketByPosition(
        dropzoneFilter: (Market) -> Boolean,
        position: LatLng,
        onError: ((Error) -> Unit),
        onSuccess: (NearestMarket) -> Unit
    ): Request

    /**
     * Same search without a filter predicate.
     */
    public fun getNearestMarketByPosition(
        position: LatLng,
        onError: ((Error) -> Unit),
        onSuccess: (NearestMarket) -> Unit
    ): Request

    /**
     * Synchronous and nullable, so a caller may get no policy.
     */
    public fun getPasswordPolicy(): PasswordPolicy?

    public fun getPastTripActivities(
        onError: ((Error) -> Unit),
        limit: Long,
        useCache: Boolean,
        reverse: Boolean,
        onSuccess: (List<TripActivity>) -> Unit
    ): PaginatedObservable<TripActivity>

    /**
     * The list passed to onSuccess is nullable, so callers must handle a null list.
     */
    public fun getPaymentCards(
        onError: ((Error) -> Unit),
        onSuccess: (List<CreditCard>?) -> Unit
    ): Request

    /**
     * Because useCache comes first, its default applies only when the callbacks are passed by
     * name. A plain two-lambda call resolves to the overload above.
     */
    public fun getPaymentCards(
        useCache: Boolean = true,
        onError: ((Error) -> Unit),
        onSuccess: (List<CreditCard>?) -> Unit
    ): Request

    /**
     * Delivers documents and options together through a two-argument success callback.
     */
    public fun getPrivacyDocumentsAndOptions(
        onError: ((Error) -> Unit),
        onSuccess: (List<PrivacyPolicyDocument>, List<PrivacyOption>) -> Unit
    ): Request

    /**
     * Options only, without the documents.
     */
    public fun getPrivacyOptions(
        onError: ((Error) -> Unit),
        onSuccess: (List<PrivacyOption>) -> Unit
    ): Request

    /**
     * Returns documents in the same list shape as getPrivacyPolicyDocuments.
     */
    public fun getPrivacyPolicyDocumentAgreements(
        onError: ((Error) -> Unit),
        onSuccess: (List<PrivacyPolicyDocument>) -> Unit
    ): Request

    public fun getPrivacyPolicyDocuments(
        onError: ((Error) -> Unit),
        onSuccess: (List<PrivacyPolicyDocument>) -> Unit
    ): Request

    /**
     * The balance info passed to onSuccess is nullable.
     */
    public fun getPromoCreditBalanceInfo(
        onError: ((Error) -> Unit),
        onSuccess: (CreditBalanceInfo?) -> Unit
    ): Request

    public fun getReferralsConfiguration(
        onError: ((Error) -> Unit),
        onSuccess: (ReferralsConfiguration) -> Unit
    ): Request

    /**
     * Suspend twin, returning the configuration directly.
     */
    public suspend fun getReferralsConfiguration(): ReferralsConfiguration

    /**
     * Takes a raw latitude and longitude instead of a LatLng.
     */
    public fun getRegistrationAllowedMessage(
        latitude: Double,
        longitude: Double,
        onError: ((Error) -> Unit),
        onSuccess: (RegistrationAllowedMessage) -> Unit
    ): Request

    /**
     * Suspend twin with the same coordinates.
     */
    public suspend fun getRegistrationAllowedMessage(
        latitude: Double,
        longitude: Double,
    ): RegistrationAllowedMessage

    /**
     * Fees are requested per Service.Product.
     */
    public fun getRegistrationFees(
        serviceType: Service.Product,
        onError: ((Error) -> Unit),
        onSuccess: (RegistrationFees) -> Unit
    ): Request

    public fun getRegistrationSteps(onError: ((Error) -> Unit), onSuccess: (RegistrationStepsResponse) -> Unit): Request

    /**
     * Suspend twin of getRegistrationSteps.
     */
    public suspend fun getRegistrationSteps(): RegistrationStepsResponse

    /**
     * A default body: it reads the rental from getRentalCache and makes no request.
     */
    public fun getRental(): Rental? = getRentalCache().get()

    /**
     * Implementations must supply this cache, because getRental depends on it.
     */
    public fun getRentalCache(): RentalCache

    public fun getRentalDetails(onError: ((Error) -> Unit), onSuccess: (RentalDetail) -> Unit): Request

    /**
     * Uses the same two-list callback shape as getPrivacyDocumentsAndOptions.
     */
    public fun getRequiredActions(
        onError: ((Error) -> Unit),
        onSuccess: (List<PrivacyPolicyDocument>, List<PrivacyOption>) -> Unit
    ): Request

    /**
     * Steps are grouped by Customer.ProfileMode in a map.
     */
    public fun getReservationSteps(
        onError: ((Error) -> Unit),
        onSuccess: (Map<Customer.ProfileMode, ReservationSteps>) -> Unit
    ): Request

    /**
     * Suspend twin, returning the same map.
     */
    public suspend fun getReservationSteps(): Map<Customer.ProfileMode, ReservationSteps>

    public fun getRole(): RoleResourceModel

    /**
     * Synchronous and nullable.
     */
    public fun getServicesToShow(): Set<Service>?

    public val settings: Settings

    /**
     * Callback form of the settings lookup; the suspend twin follows.
     */
    public fun getSettings(onError: ((Error) -> Unit), onSuccess: (Settings) -> Unit): Request

    public suspend fun getSettings(): Settings

    /**
     * A positional three-argument call resolves here. The overload below is reached only when mode
     * or the callbacks are named.
     */
    public fun getStations(market: Market, onError: ((Error) -> Unit), onSuccess: (List<Station>) -> Unit): Request

    /**
     * mode defaults to PERSONAL, but it comes before onError, so the default applies only with
     * named callbacks.
     */
    public fun getStations(
        market: Market,
        mode: Customer.ProfileMode = Customer.ProfileMode.PERSONAL,
        onError: ((Error) -> Unit),
        onSuccess: (List<Station>) -> Unit
    ): Request

    /**
     * The phone number passed to onSuccess is nullable.
     */
    public fun getSupportPhoneNumber(onError: ((Error) -> Unit), onSuccess: (String?) -> Unit): Request

    /**
     * Takes a TripActivity and returns its RentalDetail.
     */
    public fun getTripActivityDetail(
        activity: TripActivity,
        onError: ((Error) -> Unit),
        onSuccess: (RentalDetail) -> Unit
    ): Request

    /**
     * Same parameters as getPastTripActivities. It returns a PaginatedObservable rather than a
     * Request.
     */
    public fun getUpcomingTripActivities(
        onError: ((Error) -> Unit),
        limit: Long,
        useCache: Boolean,
        reverse: Boolean,
        onSuccess: (List<TripActivity>) -> Unit
    ): PaginatedObservable<TripActivity>

    public fun isCustomerLoggedIn(): Boolean

    /**
     * Boolean? has three states; null is separate from true and false.
     */
    public fun isJumioEnabled(): Boolean?

    public fun linkBusinessProfile(activationCode: String, onError: ((Error) -> Unit), onSuccess: () -> Unit): Request

    /**
     * Suspend twin; the Context-free callback form is just above.
     */
    public suspend fun linkBusinessProfile(activationCode: String)

    /**
     * Requires a Context; success passes no data.
     */
    public fun login(
        context: Context,
        userEmail: String,
        password: String,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Suspend twin of login.
     */
    public suspend fun login(
        context: Context,
        userEmail: String,
        password: String,
    )

    /**
     * Fire-and-forget logout, with no callbacks and no handle.
     */
    public fun logout(context: Context)

    /**
     * Callback form of logout that returns a Request handle.
     */
    public fun logout(context: Context, onError: ((Error) -> Unit), onSuccess: () -> Unit): Request

    /**
     * Has the same callback shape as logout, plus clearing settings.
     */
    public fun logoutAndClearSettings(
        context: Context,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Takes the CreditCard object to mark as in use.
     */
    public fun markPaymentCardInUse(
        card: CreditCard,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * provider is a plain String naming the token source.
     */
    public fun oauthLogin(
        context: Context,
        accessToken: String,
        refreshToken: String,
        provider: String,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Suspend twin of oauthLogin.
     */
    public suspend fun oauthLogin(
        context: Context,
        accessToken: String,
        refreshToken: String,
        provider: String,
    )

    /**
     * The returned Observable is nullable, so callers must check it before use.
     */
    public fun observeCustomer(
        context: Context,
        onError: ((Error) -> Unit),
        onSuccess: (Customer?) -> Unit
    ): Observable?

    public fun observeCustomer(
        onError: ((Error) -> Unit),
        onSuccess: (Customer?) -> Unit
    ): Observable?

    public fun observeCustomerForVerificationStatus(
        context: Context,
        onError: ((Error) -> Unit),
        onSuccess: (IdentityVerificationStatus?) -> Unit
    ): Observable?

    public fun observeCustomerForVerificationStatus(
        onError: ((Error) -> Unit),
        onSuccess: (IdentityVerificationStatus?) -> Unit
    ): Observable?

    public fun observeGeofenceNotifications(
        context: Context,
        onError: ((Error) -> Unit),
        onSuccess: (AppNotificationInfo?) -> Unit
    ): Observable

    /**
     * Unlike observeCustomer, the handle here is non-null.
     */
    public fun observeRental(onError: ((Error) -> Unit), onSuccess: (Rental?) -> Unit): Observable

    /**
     * onSuccess runs with the ServiceRegion as receiver and a Long argument. The handle is
     * nullable.
     */
    public fun observeServiceRegion(
        gpsRequest: ServiceRegion,
        onError: ((Error) -> Unit),
        onSuccess: ServiceRegion.(Long) -> Unit
    ): Observable?

    public fun observeSystemStatus(onError: ((Error) -> Unit), onSuccess: (SystemStatus?) -> Unit): Observable

    /**
     * Success passes no data; the suspend twin follows.
     */
    public fun orderRfidCard(mailingAddress: String, onError: ((Error) -> Unit), onSuccess: () -> Unit): Request

    public suspend fun orderRfidCard(mailingAddress: String)

    /**
     * Pairs with unregisterMarketCacheUpdatedObserver, which takes the same callback type.
     */
    public fun registerMarketCacheUpdatedObserver(updateAction: (MarketCacheState) -> Unit)

    /**
     * Callback form; the suspend twin is below.
     */
    public fun resendActivationCode(onError: ((Error) -> Unit), onSuccess: () -> Unit): Request

    public suspend fun resendActivationCode()

    /**
     * Requires a Context, as does its suspend twin.
     */
    public fun resendMfaCode(context: Context, onError: ((Error) -> Unit), onSuccess: () -> Unit): Request

    public suspend fun resendMfaCode(context: Context)

    /**
     * Has no suspend twin.
     */
    public fun resendPin(onError: ((Error) -> Unit), onSuccess: () -> Unit): Request

    /**
     * complete receives a Long, the same type the id-based cache methods take.
     */
    public fun <T : Any> saveCacheData(
        data: T,
        clazz: Class<T>,
        onError: ((Error) -> Unit),
        complete: (Long) -> Unit
    ): Request

    /**
     * Suspend twin, returning that Long.
     */
    public suspend fun <T : Any> saveCacheData(data: T, clazz: Class<T>): Long

    /**
     * Has no callbacks; optionalData defaults to null.
     */
    public fun sendAnalyticsEvent(event: AnalyticsEvent, optionalData: Map<String, Any>? = null)

    /**
     * Both contact fields are nullable, and the success list is nullable too.
     */
    public fun sendPasswordResetLink(
        phoneNumber: String?,
        email: String?,
        onError: ((Error) -> Unit),
        onSuccess: (List<String>?) -> Unit
    ): Request

    /**
     * Suspend twin; it returns the nullable list.
     */
    public suspend fun sendPasswordResetLink(phoneNumber: String?, email: String?): List<String>?

    public fun sendPrivacyAgreements(
        documents: List<PrivacyPolicyDocument>,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Maps each PrivacyOption to the customer's yes or no choice.
     */
    public fun sendPrivacyDecisions(
        decisions: Map<PrivacyOption, Boolean>,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Returns Unit, not a Request, so the caller gets no handle for this work.
     */
    public fun sendReceipt(
        detail: RentalDetail,
        onError: ((Error) -> Unit), onSuccess: () -> Unit
    )

    /**
     * Sets the market that getCurrentMarketIfAvailable later returns.
     */
    public fun setCurrentMarket(market: Market)

    /**
     * A null requirement passed to onSuccess is separate from an error.
     */
    public fun shouldUpgradeApp(
        onError: ((Error) -> Unit),
        onSuccess: (AppUpgradeRequirement?) -> Unit
    ): Request

    /**
     * Takes a single request object.
     */
    public fun signUp(
        context: Context,
        registrationRequest: RegistrationUserInfoStepRequest,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Takes the fields one by one, together with the agreements and decisions.
     */
    public fun signUp(
        context: Context,
        firstName: String,
        lastName: String,
        source: String,
        password: String,
        phoneNumber: String,
        agreements: List<PrivacyPolicyDocument>,
        decisions: Map<PrivacyOption, Boolean>,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * The suspend twin takes only the request-object form.
     */
    public suspend fun signUp(context: Context, registrationUserInfoStepRequest: RegistrationUserInfoStepRequest)

    /**
     * Removes a callback registered with registerMarketCacheUpdatedObserver.
     */
    public fun unregisterMarketCacheUpdatedObserver(updateAction: (MarketCacheState) -> Unit)

    /**
     * Replaces the entry stored under an id and class.
     */
    public fun <T : Any> updateCacheData(
        identifiedId: Long,
        data: T, clazz: Class<T>,
        onError: ((Error) -> Unit),
        complete: () -> Unit
    ): Request

    /**
     * Suspend twin of updateCacheData.
     */
    public suspend fun <T : Any> updateCacheData(identifiedId: Long, data: T, clazz: Class<T>)

    /**
     * Callback form; the suspend twin follows.
     */
    public fun updateMailingAddress(mailingAddress: String, onError: ((Error) -> Unit), onSuccess: () -> Unit): Request

    public suspend fun updateMailingAddress(mailingAddress: String)

    /**
     * Takes the whole UpdateUserProfileModel.
     */
    public fun updateProfile(
        context: Context,
        updateProfileModel: UpdateUserProfileModel,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Takes the fields one by one instead of the model.
     */
    public fun updateProfile(
        context: Context,
        firstName: String,
        lastName: String,
        source: String,
        phoneNumber: String,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * The suspend twin needs no Context, unlike both callback forms.
     */
    public suspend fun updateProfile(updateUserProfileModel: UpdateUserProfileModel)

    /**
     * Uploads a File tagged with a documentType string.
     */
    public fun uploadIdentityVerificationDocument(
        documentType: String,
        file: File,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Needs a Context; the suspend twin does not.
     */
    public fun verifyAccount(
        context: Context,
        activationCode: String,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Takes only the code; there is no Context parameter.
     */
    public suspend fun verifyAccount(code: String)

    /**
     * Confirms the device with an MFA code.
     */
    public fun verifyUserDevice(
        context: Context,
        mfaCode: String,
        onError: ((Error) -> Unit),
        onSuccess: () -> Unit
    ): Request

    /**
     * Suspend twin; the code parameter is named code here.
     */
    public suspend fun verifyUserDevice(
        context: Context,
        code: String,
    )
}
