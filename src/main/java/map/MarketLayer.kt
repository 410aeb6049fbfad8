package map

import com.lordedex.api.impl.responses.Market

/** The markets on the home map, each shown or hidden as a whole. */
interface MarketLayer {
    fun showMarket(market: Market)

    fun showAll()

    fun hideMarket(market: Market)

    fun hideAll()

    /** Removes every market from the map. */
    fun clear()
}
