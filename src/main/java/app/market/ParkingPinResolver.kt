package app.market

import com.lordedex.api.interfaces.Lordedex

/**
 * Decides whether parking pins are shown for the given map zoom.
 */
class ParkingPinResolver(private val lordedex: Lordedex) {
    fun resolvePinVisibility(zoom: Float): ParkingPinDisplay {
        // This uses the same threshold and market check as MarketVisibilityResolver, so pins
        // appear at zoom 7.0 with a current market, but not at 6.9.
        return if (zoom >= 7f && lordedex.getCurrentMarketIfAvailable() != null) {
            ParkingPinDisplay.DISPLAY_PARKING_PINS
        } else {
            ParkingPinDisplay.HIDE_PARKING_PINS
        }
    }

    enum class ParkingPinDisplay {
        DISPLAY_PARKING_PINS,
        HIDE_PARKING_PINS
    }
}
