/*
 * Builds markets from GeoJSON through the app's Gson setup, then checks the outline conversion,
 * the polygon containment test and the nearest-market choice. Each market is a 2-degree square
 * whose south-west corner is given as longitude then latitude.
 */
package com.lordedex.api

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.networking.repository.market.MarketOperationsHelper
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.utils.GsonUtil
import com.lordedex.api.utils.NearestMarket.CustomerMarketPositionMode.CUSTOMER_INSIDE
import com.lordedex.api.utils.NearestMarket.CustomerMarketPositionMode.CUSTOMER_OUTSIDE
import com.lordedex.api.utils.isLocationInsidePolygon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A market's GeoJSON outline (longitude first) becomes its polygon; the nearest market is the one holding the position, else the closest. */
class MarketGeometryTest {
    private fun market(id: Int, lng: Double, lat: Double): Market = GsonUtil.GSON.fromJson(
        """{"id":$id,"name":"M$id","service_ids":[1],"on_demand_carsharing_service":true,"scheduled_carsharing_service":false,
            "geometry":{"type":"MultiPolygon","coordinates":[[[[$lng,$lat],[${lng + 2},$lat],[${lng + 2},${lat + 2}],[$lng,${lat + 2}]]]]}}""",
        Market::class.java
    )

    @Test fun outlineAndPositionFromGeoJson() {
        val market = market(7, 10.0, 50.0)
        // GeoJSON pairs come as [lng, lat], so [10, 50] becomes LatLng(50, 10); the four corners
        // keep their order.
        assertEquals(
            listOf(LatLng(50.0, 10.0), LatLng(50.0, 12.0), LatLng(52.0, 12.0), LatLng(52.0, 10.0)),
            market.geometryCoordinates
        )
        // The position is the square's centre, one degree in from the corner on both axes: (50+1,
        // 10+1).
        assertEquals(LatLng(51.0, 11.0), market.position)
        assertTrue(isLocationInsidePolygon(market.geometryCoordinates, LatLng(51.0, 11.0)))
        assertFalse(isLocationInsidePolygon(market.geometryCoordinates, LatLng(53.0, 11.0)))
    }

    @Test fun nearestMarket() {
        val helper = MarketOperationsHelper()
        val far = market(1, 30.0, 10.0)
        val near = market(2, 10.0, 50.0)
        // (51, 11) lies inside market 2's square, latitudes 50 to 52 by longitudes 10 to 12, so it
        // is chosen with mode inside.
        val inside = helper.findNearestMarket(listOf(far, near), LatLng(51.0, 11.0))
        assertEquals(2L, inside.market.id)
        assertEquals(CUSTOMER_INSIDE, inside.mode)
        // (55, 11) lies in neither square; market 2, centred at (51, 11), is still chosen over
        // market 1 centred at (11, 31), with mode outside.
        val outside = helper.findNearestMarket(listOf(far, near), LatLng(55.0, 11.0))
        assertEquals(2L, outside.market.id)
        assertEquals(CUSTOMER_OUTSIDE, outside.mode)
    }
}
