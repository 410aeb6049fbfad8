package app.market

import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.fragment.CarsharingFragment

/**
 * [MarketVisibilityResolver] class is being used to decide which markets should be displayed depending on the current rentalState
 *
 */
class MarketVisibilityResolver(private val lordedex: Lordedex) {
    /**
     * Method returns market display type depending on current zoom and rentalState
     *
     * | rentalState          | zoom < 7                 | zoom >= 7 (current market available)
     * |----------------------+--------------------------+-------------------------------------
     * | VEHICLE_SELECTION    | DISPLAY_CURRENT_MARKET   | HIDE_CURRENT_MARKET
     * | Other                | HIDE_ALL_MARKETS         | HIDE_ALL_MARKETS
     */
    fun resolveMarketDisplay(param: MarketParam): MarketDisplay {
        // Outside VEHICLE_SELECTION, all markets are hidden whatever the zoom.
        return if (param.rentalState == CarsharingFragment.RentalState.VEHICLE_SELECTION) {
            // Both conditions are needed to hide the current market. At zoom 7.0 with a current
            // market the result is HIDE_CURRENT_MARKET. At zoom 6.9, or at any zoom with no
            // current market, the current market is displayed.
            if (param.zoom >= 7f && lordedex.getCurrentMarketIfAvailable() != null) {
                MarketDisplay.HIDE_CURRENT_MARKET
            } else {
                MarketDisplay.DISPLAY_CURRENT_MARKET
            }
        } else {
            MarketDisplay.HIDE_ALL_MARKETS
        }
    }

    data class MarketParam(
        val zoom: Float,
        val rentalState: CarsharingFragment.RentalState
    )

    /**
     * There are three options available for this property.
     * We could display a list of all but the current market
     * Or we could display the current market
     * Or we could not display a market at all
     */
    enum class MarketDisplay {
        DISPLAY_CURRENT_MARKET, // This option will just show the currently selected market.
        HIDE_CURRENT_MARKET, // This option will show all the other markets in the area, but not the current market. We just will not display the current market.
        HIDE_ALL_MARKETS // This option will not show any market pins.
    }
}
