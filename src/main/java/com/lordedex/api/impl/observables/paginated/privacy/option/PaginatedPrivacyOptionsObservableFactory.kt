package com.lordedex.api.impl.observables.paginated.privacy.option

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.repository.market.MarketRepository
import com.lordedex.api.impl.responses.PrivacyOption
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.interfaces.Error
import kotlinx.coroutines.flow.StateFlow

/**
 * PaginatedPrivacyOptionsObservableFactory is responsible for generating and returning an implementation of [PaginatedPrivacyOptionsObservable].
 *
 * @property networkExecutorHelper implementation of the [NetworkExecutorHelper].
 */
internal class PaginatedPrivacyOptionsObservableFactory(
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val retrofitCalls: RetrofitCalls,
    private val marketRepository: MarketRepository,
    private val locationUtil: LocationUtil,
    val customerStateFlow: StateFlow<SdkCustomerState>
) {

    /**
     * This function returns a [PaginatedPrivacyOptionsObservable] that reports errors to [catch] and
     * delivers the loaded privacy options to [update].
     */
    fun create(
        tenant: String,
        `catch`: (Error) -> Unit,
        update: (List<PrivacyOption>) -> Unit
    ): PaginatedPrivacyOptionsObservable = PaginatedPrivacyOptionsObservable(
        networkExecutorHelper = networkExecutorHelper,
        retrofitCalls = retrofitCalls,
        tenant = tenant,
        marketRepository = marketRepository,
        `catch` = `catch`,
        update = update,
        locationUtil = locationUtil,
        customerStateFlow = customerStateFlow
    )
}
