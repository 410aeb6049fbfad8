package com.lordedex.api.impl.observables.paginated.markets

import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.interfaces.Error

/**
 * PaginatedMarketsObservableFactory is responsible for generating and returning an implementation of [PaginatedMarketsObservable].
 *
 * @property networkExecutorHelper implementation of the [NetworkExecutorHelper].
 */
internal class PaginatedMarketsObservableFactory(
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val retrofitCalls: RetrofitCalls
) {

    /**
     * This function returns a [PaginatedMarketsObservable] that reports errors to [catch] and
     * delivers the loaded markets to [update].
     */
    fun create(
        role: Role,
        `catch`: (Error) -> Unit,
        update: (List<Market>) -> Unit
    ): PaginatedMarketsObservable = PaginatedMarketsObservable(
        networkExecutorHelper,
        retrofitCalls,
        role,
        `catch`,
        update
    )
}
