/*
 * Returns the market list for the customer's current role, and keeps an in-memory copy tagged with
 * the role it was fetched for. A call first reuses that copy if the role still matches. Otherwise
 * it fetches all pages through the paginated factory, wrapped by CachedExecutorHelper, or, when
 * the network is unusable, falls back to the single persisted market. A successful fetch also
 * refreshes the persisted market from the fetched list. The held list and role persist between
 * calls and decide whether the next call hits the network.
 */
package com.lordedex.api.impl.networking.repository.market

import com.lordedex.api.data.network.CachedExecutorHelper
import com.lordedex.api.impl.observables.paginated.markets.PaginatedMarketsObservableFactory
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.utils.states.SdkCustomerState
import com.lordedex.api.interfaces.Error
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.objectcache.MarketCache
import com.lordedex.api.utils.error.exception.LordedexException
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

internal class MarketApiService(
    private val marketCache: MarketCache,
    private val paginatedMarketsObservableFactory: PaginatedMarketsObservableFactory,
    private val customerStateFlow: StateFlow<SdkCustomerState>
) {
    /**
     * Markets from the last fetch. They are reused only while cachedRole equals the role computed
     * for the current call.
     */
    private val cachedMarkets = mutableListOf<Market>()
    /**
     * The role is never null at the check below, so a null here forces the next call to fetch.
     */
    private var cachedRole: Role? = null

    private fun isCustomerLoggedIn(): Boolean = customerStateFlow.value is SdkCustomerState.LoggedInCustomerState

    @Throws(LordedexException::class, InterruptedException::class)
    fun getMarketsSync(`catch`: (Error) -> Unit): List<Market> {
        // The role is read at call time, so logging in or out between calls changes the role and
        // bypasses the held list.
        val role = if (isCustomerLoggedIn()) Role.CUSTOMER else Role.ANONYMOUS
        val cachedAvailable = cachedMarkets.isNotEmpty() && role == cachedRole

        // toList() returns a new list, so callers cannot change the held markets.
        if (cachedAvailable) return cachedMarkets.toList()

        // Fetch if the network is reliable, or if it is online with nothing persisted. If it is
        // online but unreliable and a market is persisted, the cache branch is taken.
        val markets =  if (NetworkAdapter.isNetworkReliable() || (NetworkAdapter.isOnline() && marketCache.get() == null)) {
            val markets = CachedExecutorHelper.executeCall(
                {
                    paginatedMarketsObservableFactory.create(
                        role,
                        `catch`,
                        { },
                    ).allSync()
                },
                marketCache.get()?.let { listOf(it) },
                MarketApiService::class.java.name
            )

            // Replacing the list and recording the role means the next call with the same role
            // returns early.
            cachedMarkets.clear()
            cachedMarkets.addAll(markets)
            cachedRole = role

            // Store the fresh copy of the currently cached market, if it is among the fetched ones
            markets.firstOrNull {
                val id = it.id
                // The persisted market is matched to a fetched one by id alone.
                val cachedMarket = marketCache.get()?.id

                id == cachedMarket
            }?.let {
                marketCache.set(it)

                // Both paths of this expression yield the full fetched list; only the side effect
                // on marketCache differs.
                markets
            } ?: markets
        } else {
            Timber.d("Network unreliable returning from cache")
            // The held list becomes just the persisted market (none when none is persisted), under
            // no role, so the next call fetches the full list again.
            cachedMarkets.clear()
            cachedMarkets.addAll(listOfNotNull(marketCache.get()))
            cachedRole = null
            // Empty when nothing is persisted, so callers must handle an empty result.
            listOfNotNull(marketCache.get())
        }

        return markets
    }
}
