package com.lordedex.api.interfaces.models

/**
 * What happened to the cached current market.
 */
enum class MarketCacheState {
    CLEARED,
    REPLACED
}
