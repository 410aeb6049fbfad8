package com.lordedex.api.data.network.managers

import android.content.Context

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.analytics.impl.responses.AnalyticsDeviceContext
import com.lordedex.api.analytics.reporting.CrashReporter
import com.lordedex.api.impl.cache.condition.VehicleConditionSyncHelper
import com.lordedex.api.impl.events.firebase.MutableFirebaseObservables
import com.lordedex.api.impl.events.firebase.customer.CustomerPropertiesFirebaseObservable
import com.lordedex.api.impl.events.firebase.customer.CustomerPropertiesFirebaseObserver
import com.lordedex.api.impl.networking.applyParallelAndWait
import com.lordedex.api.impl.networking.repository.carsharingservice.CarsharingServiceApiService
import com.lordedex.api.impl.networking.repository.customer.CustomerAuthenticationRepository
import com.lordedex.api.impl.networking.runParallelAndWait
import com.lordedex.api.impl.requests.MFADeviceVerifyRequest
import com.lordedex.api.impl.requests.OauthAuthenticationRequest
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.responses.Authentication
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.AuthenticationUtils
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.api.utils.error.exception.ServerException
import com.lordedex.api.utils.error.exception.offline.OfflineModeException

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.flow.MutableStateFlow

import timber.log.Timber

internal class AuthenticationManager (
    private val customerAuthenticationRepository: CustomerAuthenticationRepository,
    private val carsharingServiceApiService: CarsharingServiceApiService,
    private val authenticationUtils: AuthenticationUtils,
    private val hardwareManager: HardwareManager,
    private val customerStateFlow: MutableStateFlow<SdkCustomerState>,
    private val crashReporter: CrashReporter,
    private val analyticsHandler: AnalyticsHandler,
    private val firebaseUtil: FirebaseUtil = FirebaseUtil,
    private val onServicesChanged: () -> Unit = {},
) {

    // Firebase properties
    private var customerObservable: Observable? = null

    /**
     * Returns an [Authentication] object that contains the user's cached authorization token,
     * firebase token and device nonce (required during MFA).
     *
     * @param context The Android context.
     * @return [Authentication] object containing the current authentication details.
     */
    private fun getCachedAuthentication(context: Context): Authentication {
        val authorizationToken = authenticationUtils.getAuthorizationToken(context)
        val firebaseToken = firebaseUtil.getFirebaseToken(context)
        val noneToken = getMultiFactorNonce(context)

        // The cached tokens are passed to the repository's reAuth as a fallback, with an empty
        // string in the second field.
        return Authentication(
            authorizationToken,
            "",
            firebaseToken,
            noneToken,
        )
    }

    // This suspends until the callback fires. If the callback never runs, the caller waits
    // forever, and a second invocation makes resume throw IllegalStateException.
    private suspend fun getDeviceContext(context: Context): AnalyticsDeviceContext =
        suspendCoroutine { cont ->
            analyticsHandler.getDeviceContext(context) { deviceContext ->
                cont.resume(deviceContext)
            }
        }

    internal fun getLoggedInCustomer(): Customer? {
        return customerStateFlow.value.loggedInCustomer()
    }

    private fun getMultiFactorNonce(context: Context): String? {
        return authenticationUtils.getNonce(context)
    }

    /**
     * Use to initialize the firebase customer observer
     */
    private fun initializeCustomerFirebaseObserver() {
        CustomerPropertiesFirebaseObserver.init(customerStateFlow)
    }

    private fun isCustomerLoggedIn(): Boolean {
        return this.getLoggedInCustomer() != null
    }

    private suspend fun performLoginActions(context: Context) {
        try {
            Timber.d("Performing additional login actions")
            val customer = customerAuthenticationRepository.retrieveCustomer()
            // The logged-in state must be set before updateMutableObservables, which checks
            // isCustomerLoggedIn to key rental observables by this customer's id.
            customerStateFlow.value = SdkCustomerState.LoggedInCustomerState(customer)
            val customerId = customer.id
            // Clearing services before updateMutableObservables means servicesToShow is null
            // there, so vehicle observables are recreated with an empty service id list.
            resetServices()
            analyticsHandler.clearSentInitialDataFlag()
            analyticsHandler.sendInitialAnalytics(customerId)

            crashReporter.setCustomerId(customerId)
            firebaseUtil.authenticateFirebase(context)
            initializeCustomerFirebaseObserver()
            updateMutableObservables()

            // Setup Hardware
            val authToken = authenticationUtils.getAuthorizationToken(context)
            hardwareManager.authenticate(authToken.orEmpty(), customerId.toString())

            VehicleConditionSyncHelper.observeUpdates()
        } catch (e: SdkException) {
            // Only a failed customer retrieval logs out, and the exception is still rethrown.
            // Other SdkExceptions propagate and leave whatever steps already ran in place.
            if (e.errorCode == SdkErrorCode.CUSTOMER_RETRIEVAL_ERROR) {
                logOut(context)
            }
            throw e
        }
    }

    private fun performLogoutActions(context: Context) {
        Timber.d("Performing additional logout actions")
        hardwareManager.deAuthenticate()
        analyticsHandler.clearCustomerIdAndPushBufferedEvents()
        crashReporter.clearCustomerId()

        resetServices()

        authenticationUtils.clearAuthorizationToken(context)
        customerAuthenticationRepository.clearCustomerCache()
        // The state becomes logged out before the observables are refreshed, so rental observables
        // are recreated without a customer id.
        customerStateFlow.value = SdkCustomerState.LoggedOutCustomerState
        firebaseUtil.clearToken(context)
        updateMutableObservables()
    }

    /**
     * Resets services in memory and any cached data
     */
    private fun resetServices() {
        carsharingServiceApiService.servicesToShow = null
        carsharingServiceApiService.cachedServices.clear()
        onServicesChanged()
    }

    private fun saveAuthResponse(
        context: Context,
        authentication: Authentication,
    ) {
        // A non-blank nonce means the server wants MFA, so the nonce is stored and
        // TWO_FACTOR_AUTHENTICATION_REQUIRED is thrown before any token is saved. Tokens in this
        // response are then never stored, and the calling login flow stops before
        // performLoginActions.
        authentication.nonce?.let {
            if (!(it.isBlank())) {
                Timber.d("Save device nonce")
                saveMultiFactorNonce(context, it)
                throw SdkException(SdkErrorCode.TWO_FACTOR_AUTHENTICATION_REQUIRED)
            }
        }

        authentication.authorizationToken?.let {
            if (!(it.isBlank())) {
                Timber.d("Saving authorization token")
                authenticationUtils.setAuthorizationToken(context, authentication.authorizationToken)
            }
        }
        authentication.firebaseToken?.let {
            if (!(it.isBlank())) {
                Timber.d("Save firebase auth token")
                firebaseUtil.setFirebaseAuthToken(context, authentication.firebaseToken)
            }
        }
    }

    private fun saveMultiFactorNonce(context: Context, nonce: String) {
        authenticationUtils.setNonce(context, nonce)
    }

    private suspend fun sendDeviceContext(context: Context) {
        val deviceContext = getDeviceContext(context)
        try {
            customerAuthenticationRepository.sendDeviceContext(deviceContext)
        } catch (e: ServerException) {
            // Every ServerException is ignored here, not only 304, so a failed device-context
            // upload never fails login or verification.
            Timber.d("Server returned 304") // Ignore
        }
    }

    private fun updateMutableObservables() {
        // The rental and vehicle observable groups are rebuilt in parallel, and the call returns
        // only when both are done.
        runParallelAndWait({
            val observables = MutableFirebaseObservables.getMutableRentalObservables()
            if (isCustomerLoggedIn()) {
                // The non-null assertion relies on the login check just above.
                observables.applyParallelAndWait { it.recreateObservable(getLoggedInCustomer()?.id!!) }
            } else {
                observables.applyParallelAndWait { it.recreateObservable() }
            }
        }, {
            val observables = MutableFirebaseObservables.getMutableVehicleObservables()
            val serviceIds = carsharingServiceApiService.servicesToShow
                ?.let { it.toList() }
                ?.map { it.id }
                ?: emptyList()

            observables.applyParallelAndWait { it.recreateObservable(serviceIds) }
        })
    }

    /**
     * Retrieves the customer information [Customer] for the currently logged in Customer if
     * successful otherwise returns null.
     *
     * @param context The android context.
     * @return [Customer] object for the current customer or null if retrieval was not successful.
     */
    suspend fun getCustomer(context: Context): Customer? {
        return try {
            val customer = customerAuthenticationRepository.retrieveCustomer()
            customerStateFlow.updateCustomer(customer)
            customer
        } catch (e: SdkException) {
            // Any SdkException yields null, but only CUSTOMER_RETRIEVAL_ERROR also logs the
            // customer out.
            if (e.errorCode == SdkErrorCode.CUSTOMER_RETRIEVAL_ERROR) {
                logOut(context)
            }
            null
        }
    }

    /**
     * Used to log the customer out and remove all authentication elements specific to the logged in user.
     *
     * @param context The Android context.
     */
    fun logOut(context: Context) {
        customerObservable?.dispose()
        VehicleConditionSyncHelper.dispose()
        performLogoutActions(context)
    }

    /**
     * Used to login a customer to the platform.
     *
     * @param context The Android context.
     * @param userEmail Email for the customer
     * @param password Password for the customer
     */
    suspend fun login(context: Context, userEmail: String, password: String) {
        // Logging out first clears the previous customer's token, caches, services and observers
        // before new credentials are saved.
        logOut(context)
        val uuid = analyticsHandler.getDeviceUUID(context)
        val authResponse = customerAuthenticationRepository.login(userEmail, password, uuid)
        Timber.d("Login successful")
        saveAuthResponse(context, authResponse)
        performLoginActions(context)
        sendDeviceContext(context)
    }

    /**
     * Uses Oauth provided tokens to authenticate a customer to the platform.
     *
     * @param context The Android context.
     * @param accessToken OAuth token provided by the 3rd party service
     * @param refreshToken OAuth token provided by the 3rd party service
     * @param provider The 3rd party OAuth provider (Facebook, Google etc).
     */
    suspend fun oauthLogin(context: Context, accessToken: String, refreshToken: String, provider: String){
        logOut(context)
        val oauthRequest = OauthAuthenticationRequest(accessToken, refreshToken, provider)
        val authResponse = customerAuthenticationRepository.oauthLogin(oauthRequest)
        Timber.d("Oauth Login successful")
        saveAuthResponse(context, authResponse)
        performLoginActions(context)
    }

    /**
     * Observes firebase for updates to the current customer's meta data, update will be invoked.
     *
     * @param catch Function called if there is an error from firebase
     * @param update Function called when customer data changes in firebase
     */
    fun observeCustomer(
        `catch`: (Error) -> Unit,
        update: (Customer) -> Unit,
    ): Observable? {

        // Without a logged-in customer, nothing is observed and null is returned.
        val customer = getLoggedInCustomer() ?: return null

        // When the network is not reliable, update is called at once with the cached customer,
        // because observable updates may not arrive.
        when (NetworkAdapter.isNetworkReliable()) {
            false -> update(customer)
            true -> {}
        }

        return CustomerPropertiesFirebaseObservable(customer.id, `catch`, update)
    }

    /**
     * Used to re-authenticate to the platform using cached authentication details.
     *
     * @param context The Android context.
     */
    suspend fun reAuth(context: Context) {
        if (NetworkAdapter.isOnline()) {
            val currentToken = authenticationUtils.getAuthorizationToken(context)

            // An empty stored token means there is no session to refresh, so local auth state is
            // cleared instead of calling the server.
            if (currentToken.isNullOrEmpty()) {
                logOut(context)
            } else {
                try {
                    val authentication =
                        customerAuthenticationRepository.reAuth(currentToken) {
                            getCachedAuthentication(context)
                        }
                    // A response without an authorization token ends the session. A response
                    // carrying a nonce makes saveAuthResponse throw the MFA exception.
                    if (authentication.authorizationToken != null) {
                        saveAuthResponse(context, authentication)
                    } else {
                        logOut(context)
                    }
                } catch (exception: ServerException) {
                    Timber.e(
                        exception,
                        "Server exception during reAuth %s",
                        exception.httpErrorCode,
                    )
                    // Only UNAUTHORIZED drops the session. Other server errors are rethrown, and
                    // the cached token is kept.
                    if (exception.errorCode == SdkErrorCode.UNAUTHORIZED) {
                        logOut(context)
                    } else {
                        throw exception
                    }
                }
            }
        }
        // This step runs whether or not the device is online, including after a logout above. If
        // reading the cached customer throws OfflineModeException, the login actions are skipped.
        try {
            customerAuthenticationRepository.getCustomerFromCache()
            performLoginActions(context)
        } catch (e: OfflineModeException) {
            Timber.d("No logged in customer on reAuth")
        }
    }

    /**
     * Requests for a new MFA code to be sent.
     * This requires Multi-factor authentication to be sent to the user and will
     * fail if it's not required.
     *
     * @param context The android context.
     *
     * @throws SdkException if dont have a cached nonce.
     */
    suspend fun resendMfaCode(context: Context) {
        // With no stored nonce there is no pending MFA session, so ERROR_VERIFYING_DEVICE is
        // thrown instead of calling the server.
        getMultiFactorNonce(context)?.let { nonce ->
            customerAuthenticationRepository.resendMfaCode(
                hashMapOf(
                    "nonce" to nonce,
                ),
            )
        } ?: run {
            throw SdkException(SdkErrorCode.ERROR_VERIFYING_DEVICE)
        }
    }

    /**
     * Creates a login credentials for a new user and logs them in.
     *
     * @param context The Android context.
     * @param registrationUserInfoStepRequest The payload required for the signup process.
     */
    suspend fun signUp(context: Context, registrationUserInfoStepRequest: RegistrationUserInfoStepRequest) {
        logOut(context)
        registrationUserInfoStepRequest.deviceId = analyticsHandler.getDeviceUUID(context)
        val customer = customerAuthenticationRepository.createCustomer(registrationUserInfoStepRequest)
        // A created customer without an id ends in logout with no exception. Otherwise the
        // request's email and password are reused to log in.
        if (customer._id != null) {
            customerAuthenticationRepository.updateCustomerCache(customer)
            val email = registrationUserInfoStepRequest.email
            val password = registrationUserInfoStepRequest.password
            return login(context, email, password)
        }
        logOut(context)
    }

    /**
     * Verifies a customer has a device requiring authorization.
     *
     * @param context The Android context.
     * @param code verification code sent to customer
     */
    suspend fun verifyUserDevice(context: Context, code: String) {
        val nonce = getMultiFactorNonce(context)
            ?: throw SdkException(SdkErrorCode.ERROR_VERIFYING_DEVICE)
        // The nonce is read before the logout actions and is not removed by them, so verification
        // still has it. It is cleared only at the end, so if any step throws, the stored nonce
        // remains for a retry or resend.
        performLogoutActions(context)
        val mfaDeviceVerify = MFADeviceVerifyRequest(code, nonce)
        val authResponse = customerAuthenticationRepository.verifyUserDevice(mfaDeviceVerify)
        saveAuthResponse(context, authResponse)
        performLoginActions(context)
        sendDeviceContext(context)
        authenticationUtils.clearNonce(context)
    }
}
