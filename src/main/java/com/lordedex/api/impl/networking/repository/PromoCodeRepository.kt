/*
 * Wraps the two promo-code API calls in async requests. Each method builds a Retrofit call, runs
 * it through the network executor inside the block given to the async request factory, and passes
 * failures to catch and results to complete. Activation sends the gateway base URL, the code and
 * the customer role. The balance lookup takes no arguments.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.ActivatePromoCode
import com.lordedex.api.impl.responses.CreditBalanceInfo
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Request

internal class PromoCodeRepository(private val createAsyncRequestFactory: CreateAsyncRequestFactory,
                                        private val networkExecutorHelper: NetworkExecutorHelper,
                                        private val retrofitCalls: RetrofitCalls) {

    /**
     * The URL is read from the provider singleton on every call, so each request uses whatever URL
     * the provider returns at that moment.
     */
    private fun microserviceBaseUrl(): String = ApiGatewayUrlProvider.getInstance().provideUrl()

    fun activatePromoCode(promoCode: String, `catch`: (Error) -> Unit, complete: () -> Unit): Request =
            createAsyncRequestFactory.createAsyncRequest(`catch`, { complete.invoke() }, {
                networkExecutorHelper.executeCall<ActivatePromoCode>(retrofitCalls.activatePromoCode(microserviceBaseUrl(), promoCode, Role.CUSTOMER))
            })

    fun getPromoCreditBalanceInfo(`catch`: (Error) -> Unit,
                                  complete: (CreditBalanceInfo) -> Unit): Request =
            createAsyncRequestFactory.createAsyncRequest(`catch`, complete, {
                networkExecutorHelper.executeCall<CreditBalanceInfo>(retrofitCalls.getPromoCreditBalanceInfo())
            })
}
