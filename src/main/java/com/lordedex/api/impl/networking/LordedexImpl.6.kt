package com.lordedex.api.impl.networking

import android.content.Context
import com.lordedex.api.analytics.Analytics
import com.lordedex.api.analytics.impl.responses.AnalyticsData
import com.lordedex.api.analytics.impl.responses.AnalyticsLog
import com.lordedex.api.analytics.impl.responses.AnalyticsSettings
import com.lordedex.api.data.network.managers.AuthenticationManager
import com.lordedex.api.data.network.managers.CustomerManager
import com.lordedex.api.impl.networking.repository.PolicyDocumentsRepository
import com.lordedex.api.impl.networking.repository.TripActivityRepository
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.impl.responses.RentalDetail
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.toError
import com.lordedex.api.impl.toRequest
import com.lordedex.api.impl.utils.createAsyncRequestImpl
import com.lordedex.api.impl.utils.setValue
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.models.AnalyticsEvent
import com.lordedex.api.interfaces.models.MarketCacheState
import com.lordedex.api.offline.objectcache.Facilities
import com.lordedex.api.offline.objectcache.FacilityCache
import com.lordedex.api.offline.objectcache.VehicleLocationFeedback
import com.lordedex.api.offline.objectcache.VehicleLocationFeedbackCache
import com.lordedex.api.utils.RequestBuilder
import com.lordedex.api.utils.RequestBuilderEmpty
import com.lordedex.api.utils.action
import com.lordedex.api.utils.catch
import com.lordedex.api.utils.complete
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal open class LordedexImpl : NetworkingBaseImpl<RetrofitCalls>(), Lordedex {

    internal var initializedWithServices = false

    private val lordedexScope: CoroutineScope

    private val facilityCache: FacilityCache

    private val vehicleLocationFeedbackCache: VehicleLocationFeedbackCache

    private val marketRepository: MarketRepository

    private val tripActivityRepository: TripActivityRepository
    private val policyDocumentsRepository: PolicyDocumentsRepository

    private val authenticationManager: AuthenticationManager

    private val customerManager: CustomerManager

    override fun registerMarketCacheUpdatedObserver(
        observer: (MarketCacheState) -> Unit
    ) {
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
        tripActivityRepository.sendReceipt(
                rental,
                catch,
                complete
        )
    }

    /**
     * Returns the result of reAuth, and only after the launched block has also finished, because
     * withContext waits for every coroutine started inside it.
     */
    internal suspend fun reAuthSync(context: Context) = withContext(Dispatchers.IO) {
        // Runs alongside re-authentication; its failures are ignored.
        launch(CoroutineExceptionHandler { _, _ -> }) {
            reAuthSyncBlock()
        }
        authenticationManager.reAuth(context)
    }

    /**
     * Request a new activation code be sent to the user's mobile device.
     */
    override fun resendActivationCode(
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        val request = RequestBuilderEmpty()
        // The scope must be set before build so the request runs in this object's scope.
        request.coroutineScope = lordedexScope
        // Calls the no-argument overload, not this method, so there is no recursion.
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
        // Calls the single-argument overload, not this method.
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
        data: T?,
        clazz: Class<T>,
        catch: (Error) -> Unit,
        complete: (Long) -> Unit
    ): Request {
        // Exceptions thrown by saveCacheData, or by complete itself, are passed to catch as an
        // Error, and complete is not called after a failed save.
        val job = lordedexScope.launch(CoroutineExceptionHandler { _, throwable -> catch(throwable.toError()) }) {
            // Calls the two-argument overload, not this method, so there is no recursion.
            val response = saveCacheData(data, clazz)

            complete(response)
        }
        // The returned Request wraps the launched job rather than a RequestBuilder.
        return job.toRequest()
    }

    internal fun setFacilityCache(facilitiesToCache: Facilities) {
        facilityCache.set(facilitiesToCache)
    }

    internal fun setVehicleLocationFeedbackCache(vehicleLocationFeedbackToCache: VehicleLocationFeedback) {
        vehicleLocationFeedbackCache.set(vehicleLocationFeedbackToCache)
    }

    /**
     * Goes through the shared Analytics instance rather than this object, and the event data may
     * be null.
     */
    override fun sendAnalyticsEvent(analyticsEvent: AnalyticsEvent, analyticsEventData: Map<String, Any?>?) {
        Analytics.getInstance().sendAnalyticsEvent(analyticsEvent, analyticsEventData)
    }

    /**
     * Send the initial analytics data.
     *
     * @param data [AnalyticsData]
     *
     * @return [AnalyticsSettings]
     */
    fun sendAnalyticsInitialData(data: AnalyticsData) = execute(
        retrofitCalls.sendInitialAnalyticsData(microserviceBaseUrl(), data), false
    )

    fun sendAnalyticsData(
        data: AnalyticsLog,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ) {
        // Unlike sendAnalyticsInitialData, this runs as an async request and reports only through
        // the callbacks, returning nothing to the caller.
        createAsyncRequestImpl(catch, complete) {
            execute(retrofitCalls.sendAnalyticsData(microserviceBaseUrl(), data))
        }
    }

    override fun setCurrentMarket(market: Market) {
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
        complete: (List<String>) -> Unit
    ): Request {
        val request = RequestBuilder<List<String>>()
        request.coroutineScope = lordedexScope
        // Either contact value may be null, and both are forwarded unchanged. The list returned by
        // the two-argument overload is what complete receives.
        request.action { sendPasswordResetLink(phoneNumber, email) }
        request.catch(catch)
        request.complete(complete)
        return request.build()
    }

    /**
     * Reads and writes go straight to the market repository's property, so this class holds no
     * copy of its own.
     */
    open var servicesToShow: Set<Service> by marketRepository::servicesToShow
}
