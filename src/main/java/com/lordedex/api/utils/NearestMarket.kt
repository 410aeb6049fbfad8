package com.lordedex.api.utils

import com.lordedex.api.impl.responses.Market

/**
 * Pairs the nearest market with whether the customer is inside it.
 */
data class NearestMarket(
    val market: Market,
    val mode: CustomerMarketPositionMode
) {
    enum class CustomerMarketPositionMode {
        CUSTOMER_INSIDE, // customer is inside nearest market
        CUSTOMER_OUTSIDE // customer is outside nearest market
    }
}
