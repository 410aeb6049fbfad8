/*
 * Captures the shared dependencies once, so each documents observable needs only a tenant and the
 * two callbacks.
 */
package com.lordedex.api.impl.observables.paginated.privacy.policy

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.responses.PrivacyPolicyDocument
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.interfaces.Error
import kotlinx.coroutines.flow.StateFlow

/**
 * The StateFlow itself is kept and passed on, not its value, so each observable reads the customer
 * state at the moment it fetches a page.
 */
internal class PaginatedPrivacyPolicyDocumentsObservableFactory internal constructor(
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val retrofitCalls: RetrofitCalls,
    private val marketRepository: MarketRepository,
    private val locationUtil: LocationUtil,
    private val customerStateFlow: StateFlow<SdkCustomerState>,
) {

    /**
     * pageSize and createAsyncRequestFactory are left out, so they keep their defaults of 100 and
     * a new CreateAsyncRequestFactoryImpl. locationUtil and customerStateFlow must be named
     * because they follow those defaulted parameters.
     */
    fun create(
        tenant: String,
        `catch`: (Error) -> Unit,
        update: (List<PrivacyPolicyDocument>) -> Unit
    ) = PaginatedPrivacyPolicyDocumentsObservable(
        networkExecutorHelper,
        retrofitCalls,
        tenant,
        marketRepository,
        `catch`,
        update,
        locationUtil = locationUtil,
        customerStateFlow = customerStateFlow,
    )
}
