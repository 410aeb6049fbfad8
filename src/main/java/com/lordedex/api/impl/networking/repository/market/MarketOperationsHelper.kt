/*
 * Classifies a location against a list of markets. The first market whose polygon contains the
 * point is returned as CUSTOMER_INSIDE. If none contains it, the market whose position is
 * spherically closest is returned as CUSTOMER_OUTSIDE.
 */
package com.lordedex.api.impl.networking.repository.market

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.utils.NearestMarket
import com.lordedex.api.utils.isLocationInsidePolygon
import com.google.maps.android.SphericalUtil

class MarketOperationsHelper {

    fun findNearestMarket(markets: List<Market>, latLng: LatLng): NearestMarket {
        // first() throws on an empty list, so callers must pass at least one market. Starting at
        // MAX_VALUE lets the first computed distance replace this seed.
        var nearestMarket = NearestMarket(markets.first(), NearestMarket.CustomerMarketPositionMode.CUSTOMER_OUTSIDE)
        var nearestDistance = Double.MAX_VALUE

        for (i in markets.indices) {
            val market = markets[i]
            if (isLocationInsidePolygon(market.geometryCoordinates, latLng)) {
                // This returns at once, so when polygons overlap, the earlier market in the list
                // wins.
                return NearestMarket(market, NearestMarket.CustomerMarketPositionMode.CUSTOMER_INSIDE)
            }

            val distance = SphericalUtil.computeDistanceBetween(latLng, market.position)
            // Strict less-than keeps the earlier market on ties. With distances 500, 300, 300, the
            // second market is chosen.
            if (distance < nearestDistance) {
                nearestMarket = NearestMarket(market, NearestMarket.CustomerMarketPositionMode.CUSTOMER_OUTSIDE)
                nearestDistance = distance
            }
        }

        return nearestMarket
    }
}
