/*
 * Sends customer account, registration, verification and login calls to the customer
 * authentication service, passing each call through a caching strategy. Most calls go through
 * networkOnly. Calls that change the profile go through networkAndUpdateCache with the customer
 * cache, so the Customer they return is handed to that cache. retrieveCustomer uses networkFirst
 * with the same cache, and reAuth uses networkFirstWithFallback with a value the caller supplies.
 * Two stores are shared: the persisted CustomerCache and CachingStrategy's static in-memory map,
 * keyed by the Customer class's simple name.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.requests.LinkBusinessProfileRequest
import com.lordedex.api.impl.requests.VerifyPhoneNumberRequest
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.analytics.impl.responses.AnalyticsDeviceContext
import com.lordedex.api.data.network.services.CustomerAuthenticationService
import com.lordedex.api.data.network.strategies.CachingStrategy
import com.lordedex.api.domain.userprofile.UpdateMailingAddressRequest
import com.lordedex.api.domain.userprofile.UpdateUserProfileRequest
import com.lordedex.api.impl.requests.MFADeviceVerifyRequest
import com.lordedex.api.impl.requests.OauthAuthenticationRequest
import com.lordedex.api.impl.requests.RegistrationUserInfoStepRequest
import com.lordedex.api.impl.requests.ResetPasswordRequest
import com.lordedex.api.impl.requests.VerificationCodeRequest
import com.lordedex.api.impl.responses.Authentication
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.ReferralsConfiguration
import com.lordedex.api.impl.responses.RegistrationAllowedMessage
import com.lordedex.api.impl.responses.RegistrationStepsResponse
import com.lordedex.api.impl.responses.ResetPasswordResponse
import com.lordedex.api.impl.responses.reservationcriteria.AvailableReservationSteps
import com.lordedex.api.offline.objectcache.CustomerCache
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.api.utils.error.exception.ServerException
import com.lordedex.api.utils.error.exception.offline.OfflineModeException
import retrofit2.Response
import java.util.HashMap

/**
 * The constructor's default strategy is the CachingStrategy object itself. inMemoryCacheMap and
 * updateCache are always reached through CachingStrategy directly, never through the injected
 * instance, so a different injected strategy changes only the calls that go through
 * cachingStrategy.
 */
class CustomerAuthenticationRepository(
    internal val customerAuthenticationService:CustomerAuthenticationService,
    private val customerCache:CustomerCache,
    private val cachingStrategy:CachingStrategy = CachingStrategy){

    /**
     * Runs a request through the network-only strategy of this repository.
     */
    internal suspend fun <T> networkOnly(networkRequest: suspend () -> T): T =
        cachingStrategy.networkOnly(networkRequest = networkRequest)

    /**
     * Both stores must be cleared together, because getCustomerFromCache reads the in-memory map
     * first and copies the persisted customer back into it; clearing only one would let a stale
     * customer come back on the next read.
     */
    fun clearCustomerCache() {
        this.customerCache.set(null)
        CachingStrategy.inMemoryCacheMap.clear(Customer::class.java.simpleName)
    }

    /**
     * Network-only, so the Customer created here is returned without this method writing it to the
     * customer cache, unlike the update methods below.
     */
    suspend fun createCustomer(registrationUserInfoStepRequest:RegistrationUserInfoStepRequest):Customer = cachingStrategy.networkOnly { customerAuthenticationService.createCustomer(registrationUserInfoStepRequest) }

    /**
     * Returns the raw Retrofit Response, so the caller must check its status itself; this method
     * does not touch the customer cache.
     */
    @Throws(ServerException::class)
    suspend fun deleteMailingAddress(customerId:Long):Response<Unit> = cachingStrategy.networkOnly { customerAuthenticationService.deleteMailingAddress(customerId) }

    /**
     * Reads without any network call; throws OfflineModeException when neither store holds a
     * customer.
     */
    fun getCustomerFromCache():Customer {
        val simpleName = Customer::class.java.simpleName
        // In-memory cache first, then the persisted customer cache, which refills the in-memory one
        return CachingStrategy.inMemoryCacheMap.get(simpleName) as Customer?
            ?: ((customerCache.get() ?: throw OfflineModeException.invoke()) as Customer).also {
                // Copying the persisted customer into memory lets the next call return from the
                // first lookup.
                CachingStrategy.inMemoryCacheMap.put(simpleName, it)
            }
    }

    suspend fun getReferralsConfiguration():ReferralsConfiguration = cachingStrategy.networkOnly { customerAuthenticationService.getReferralsConfiguration() }

    /**
     * Coordinates are passed as named arguments, so latitude and longitude cannot be swapped by
     * parameter order in the service call.
     */
    suspend fun getRegistrationAllowedMessage(latitude:Double, longitude:Double):RegistrationAllowedMessage = cachingStrategy.networkOnly { customerAuthenticationService.getRegistrationAllowedMessage(latitude = latitude, longitude = longitude) }

    @Throws(ServerException::class)
    suspend fun getRegistrationSteps(customerId:Long):RegistrationStepsResponse = cachingStrategy.networkOnly { customerAuthenticationService.getRegistrationSteps(customerId) }

    @Throws(ServerException::class)
    suspend fun getReservationSteps(customerId:Long):AvailableReservationSteps = cachingStrategy.networkOnly { customerAuthenticationService.getReservationSteps(customerId) }

    /**
     * The activation code is wrapped in a LinkBusinessProfileRequest body; any value the service
     * returns is discarded.
     */
    @Throws(ServerException::class)
    suspend fun linkBusinessProfile(customerId:Long, activationCode:String) { cachingStrategy.networkOnly { customerAuthenticationService.linkBusinessProfile(customerId, LinkBusinessProfileRequest(activationCode)) } }

    suspend fun login(userEmail:String, password:String, deviceId:String):Authentication = cachingStrategy.networkOnly { customerAuthenticationService.login(userEmail, password, deviceId) }

    suspend fun oauthLogin(oauthAuthenticationRequest:OauthAuthenticationRequest):Authentication = cachingStrategy.networkOnly { customerAuthenticationService.oauthLogin(oauthAuthenticationRequest) }

    /**
     * The Customer returned by the service is passed with customerCache to networkAndUpdateCache;
     * updateCustomer, updateLicense and updateMailingAddress follow the same pattern.
     */
    @Throws(ServerException::class)
    suspend fun orderRfIdCard(customerId:Long, updateMailingAddressRequest:UpdateMailingAddressRequest):Customer = cachingStrategy.networkAndUpdateCache({ customerAuthenticationService.orderRfIdCard(customerId, updateMailingAddressRequest) }, customerCache)

    /**
     * The fallback is a plain, non-suspending function from the caller, and
     * networkFirstWithFallback receives it alongside the network call.
     */
    suspend fun reAuth(authenticationToken:String, fallback:() -> Authentication):Authentication = cachingStrategy.networkFirstWithFallback({ customerAuthenticationService.reAuth(authenticationToken) }, fallback)

    @Throws(ServerException::class)
    suspend fun requestVerificationCode(customerId:String, verificationCodeRequest:VerificationCodeRequest) { cachingStrategy.networkOnly { customerAuthenticationService.requestVerificationCode(customerId, verificationCodeRequest) } }

    /**
     * The nonce map is forwarded to the service unchanged; this method builds no request body
     * around it.
     */
    @Throws(ServerException::class)
    suspend fun resendMfaCode(nonce:HashMap<String, String>) { cachingStrategy.networkOnly { customerAuthenticationService.resendMfaCode(nonce) } }

    @Throws(ServerException::class)
    suspend fun resendPin(customerId:String) { cachingStrategy.networkOnly { customerAuthenticationService.resendPin(customerId) } }

    @Throws(ServerException::class)
    suspend fun resetPassword(resetPasswordRequest:ResetPasswordRequest):ResetPasswordResponse = cachingStrategy.networkOnly { customerAuthenticationService.resetPassword(resetPasswordRequest) }

    /**
     * Whatever Customer networkFirst yields is checked before it is returned.
     */
    suspend fun retrieveCustomer():Customer = cachingStrategy.networkFirst({ customerAuthenticationService.retrieveCustomer() }, customerCache).run {
        // A customer with id 0L, or with a null _id, raises SdkException with
        // CUSTOMER_RETRIEVAL_ERROR; for example, id 0L with a non-null _id is still rejected.
        if(id == 0L || this._id == null)
            throw SdkException(SdkErrorCode.CUSTOMER_RETRIEVAL_ERROR)
        this
    }

    @Throws(ServerException::class)
    suspend fun sendDeviceContext(deviceContext:AnalyticsDeviceContext) { cachingStrategy.networkOnly { customerAuthenticationService.sendDeviceContext(deviceContext) } }

    @Throws(ServerException::class)
    suspend fun updateCustomer(customerId:Long, customerProfileRequest:UpdateUserProfileRequest):Customer = cachingStrategy.networkAndUpdateCache({ customerAuthenticationService.updateCustomer(customerId, customerProfileRequest) }, customerCache)

    /**
     * Lets callers write a Customer they already hold into the customer cache through
     * CachingStrategy.updateCache, without a service call.
     */
    fun updateCustomerCache(customer:Customer) = CachingStrategy.updateCache(customer, customerCache)

    @Throws(ServerException::class)
    suspend fun updateLicense(customerId:Long, license:Customer.DriversLicense):Customer = cachingStrategy.networkAndUpdateCache({ customerAuthenticationService.updateLicense(customerId, license) }, customerCache)

    @Throws(ServerException::class)
    suspend fun updateMailingAddress(customerId:Long, updateMailingAddressRequest:UpdateMailingAddressRequest):Customer = cachingStrategy.networkAndUpdateCache({ customerAuthenticationService.updateMailingAddress(customerId, updateMailingAddressRequest) }, customerCache)

    /**
     * The role is fixed to CUSTOMER, and the code is wrapped in a VerifyPhoneNumberRequest; the
     * service result is discarded.
     */
    @Throws(ServerException::class)
    suspend fun verify(customerId:String, accountVerificationCode:String) { cachingStrategy.networkOnly { customerAuthenticationService.verifyPhoneNumber(customerId, role = Role.CUSTOMER, verifyPhoneNumberRequest = VerifyPhoneNumberRequest(accountVerificationCode)) } }

    /**
     * Returns the Authentication from device verification without this method storing it in either
     * customer store.
     */
    @Throws(ServerException::class)
    suspend fun verifyUserDevice(deviceVerifyRequest: MFADeviceVerifyRequest):Authentication = cachingStrategy.networkOnly { customerAuthenticationService.verifyUserDevice(deviceVerifyRequest)
    }
}
