package com.lordedex.api.impl.enums

/**
 * Which rentals a market offers: on-demand, scheduled (station-based) or both.
 */
enum class MarketType {
    MIXED,
    SCHEDULED,
    ON_DEMAND
}
