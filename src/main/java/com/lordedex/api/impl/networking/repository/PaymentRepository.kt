/*
 * Wraps the customer's payment-card and registration-fee endpoints as asynchronous requests. Each
 * public method gives createAsyncRequestFactory a catch callback, a complete callback and a block.
 * The block reads the current customer id from customerStateFlow, builds a Retrofit call and runs
 * it through networkExecutorHelper. Card lists can be served from creditCardsCache. The
 * cache-aware getPaymentCards refills that cache after every successful fetch, and addPaymentCard
 * triggers such a refill. Location, where needed, comes from the Lordedex passed in.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.DummyRequest
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.requests.CreditCardRequest
import com.lordedex.api.impl.requests.InUseCreditCardRequest
import com.lordedex.api.impl.responses.CreditCard
import com.lordedex.api.impl.responses.CreditCardAuthentication
import com.lordedex.api.impl.responses.RegistrationFees
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.impl.utils.states.getCustomerId
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.offline.objectcache.CreditCardList
import com.lordedex.api.offline.objectcache.CreditCardsCache
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.ServerException
import kotlinx.coroutines.flow.StateFlow

internal class PaymentRepository(
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    internal val retrofitCalls: RetrofitCalls,
    internal val networkExecutorHelper: NetworkExecutorHelper,
    internal val customerStateFlow: StateFlow<SdkCustomerState>,
    private val creditCardsCache: CreditCardsCache
) {
    /**
     * The gateway URL is looked up on every call rather than stored. Only getCreditCards and
     * getRegistrationInfo receive it.
     */
    internal fun microserviceBaseUrl(): String {
        return ApiGatewayUrlProvider.getInstance().provideUrl()
    }

    /**
     * Always goes to the network and never reads or writes creditCardsCache.
     */
    fun getPaymentCards(
        `catch`: (Error) -> Unit,
        complete: (List<CreditCard>) -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(
        `catch`,
        complete
    ) {
        val customerId = customerStateFlow.getCustomerId().toString()
        networkExecutorHelper.executeCall(
            retrofitCalls.getCreditCards(
                microserviceBaseUrl(),
                customerId,
                Role.CUSTOMER
            )
        )
    }

    fun getPaymentCards(
        allowCache: Boolean,
        `catch`: (Error) -> Unit,
        complete: (List<CreditCard>) -> Unit
    ): Request {
        val cachedList = if (allowCache) creditCardsCache.get() else null
        // When allowCache is true and the cache holds a list, complete runs immediately on the
        // calling thread and an inert DummyRequest is returned. When allowCache is false or the
        // cache yields null, a network request is built instead.
        return cachedList?.also { complete(it) }?.let {
            DummyRequest()
        } ?: createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            val customerId = customerStateFlow.getCustomerId().toString()
            networkExecutorHelper.executeCall(
                retrofitCalls.getCreditCards(
                    microserviceBaseUrl(),
                    customerId,
                    Role.CUSTOMER
                )
            ).also {
                // Reached only after executeCall returns a list. A later call with allowCache true
                // can then skip the network.
                creditCardsCache.set(CreditCardList(it))
            }
        }
    }


    fun addPaymentCard(
        lordedex: Lordedex,
        token: String,
        inUse: Boolean,
        tag: CreditCard.CardTag,
        `catch`: (Error) -> Unit,
        complete: (CreditCard) -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(
        `catch`,
        { complete(it) }
    ) {
        // A coordinate equal to exactly 0.0 is sent as null. For example, (0.0, 12.5) becomes
        // (null, 12.5).
        lordedex.getLatLng().let { latLng ->
            CreditCardRequest(
                token,
                inUse,
                tag,
                latLng.latitude.takeIf { it != 0.0 },
                latLng.longitude.takeIf { it != 0.0 }
            )
        }.run {
            // The block's result is the new card. The follow-up getPaymentCards bypasses the cache
            // and has empty callbacks, so any failure of that refresh is silently dropped and does
            // not affect this request.
            networkExecutorHelper.executeCall(
                retrofitCalls.addCreditCard(
                    customerStateFlow.getCustomerId(),
                    this
                )
            )
        }.also {
            // Ensures cache is updated
            getPaymentCards(false, {}, {})
        }
    }

    fun markPaymentCardInUse(
        paymentCard: CreditCard,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(
        `catch`,
        { complete() }
    ) {
        // complete takes no value, so the block's result is discarded. Neither this method nor
        // deletePaymentCard updates creditCardsCache. A cached list can therefore show stale
        // in-use or deleted cards until the next uncached fetch.
        networkExecutorHelper.executePostCall(
            retrofitCalls.markCardInUse(
                customerStateFlow.getCustomerId(),
                InUseCreditCardRequest(
                    paymentCard.cardId
                )
            )
        )
    }

    fun deletePaymentCard(
        paymentCard: CreditCard,
        `catch`: (Error) -> Unit,
        complete: () -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(
        `catch`,
        { complete() }
    ) {
        // Deletion reuses InUseCreditCardRequest, identifying the card only by cardId.
        networkExecutorHelper.executePostCall(
            retrofitCalls.deletePaymentCard(
                customerStateFlow.getCustomerId(),
                InUseCreditCardRequest(
                    paymentCard.cardId
                )
            )
        )
    }

    fun getCreditCardAuth(
        lordedex: Lordedex,
        `catch`: (Error) -> Unit,
        complete: (CreditCardAuthentication) -> Unit
    ): Request = createAsyncRequestFactory.createAsyncRequest(
        `catch`,
        { complete(it) }
    ) {
        // No customer id is sent here. Zero coordinates become null, as in addPaymentCard.
        lordedex.getLatLng().let { latLng ->
            networkExecutorHelper.executeCall(
                retrofitCalls.getCreditCardAuthentication(
                    latLng.latitude.takeIf { it != 0.0 },
                    latLng.longitude.takeIf { it != 0.0 }
                )
            )
        }
    }

    fun getRegistrationFees(
        lordedex: Lordedex,
        serviceProduct: Service.Product,
        `catch`: (Error) -> Unit,
        complete: (RegistrationFees) -> Unit
    ): Request =
        createAsyncRequestFactory.createAsyncRequest(
            `catch`,
            complete
        ) {
            // Unlike the other location calls, a missing location or a zero coordinate is sent as
            // 0.0 rather than null.
            lordedex.getLatLng().let { latLng ->
                val customerId = customerStateFlow.getCustomerId().toString()
                // Only registrationFeeDetails is returned to complete. If the response lacks it, a
                // ServerException with MISSING_REGISTRATION_FEE_DETAIL is thrown inside the block.
                networkExecutorHelper.executeCall(
                    retrofitCalls.getRegistrationInfo(
                        microserviceBaseUrl(),
                        customerId,
                        latLng?.latitude ?: 0.0,
                        latLng?.longitude ?: 0.0,
                        serviceProduct,
                        Role.CUSTOMER
                    )
                )
            }.let { registrationInfo ->
                registrationInfo.registrationFeeDetails ?: throw ServerException(
                    SdkErrorCode.MISSING_REGISTRATION_FEE_DETAIL
                )
            }
        }
}
