package com.lordedex.api

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.utils.GsonUtil
import org.junit.Assert.assertEquals
import org.junit.Test

/** A market's GeoJSON outline (longitude first) becomes its polygon of LatLngs, centred on its position. */
class MarketGeometryTest {
    @Test fun outlineAndPositionFromGeoJson() {
        val json = """{"id":7,"name":"Downtown","service_ids":[1],
            "on_demand_carsharing_service":true,"scheduled_carsharing_service":false,
            "geometry":{"type":"MultiPolygon","coordinates":[[[[10.0,50.0],[12.0,50.0],[12.0,52.0],[10.0,52.0]]]]}}"""
        val market = GsonUtil.GSON.fromJson(json, Market::class.java)

        assertEquals(
            listOf(LatLng(50.0, 10.0), LatLng(50.0, 12.0), LatLng(52.0, 12.0), LatLng(52.0, 10.0)),
            market.geometryCoordinates
        )
        assertEquals(LatLng(51.0, 11.0), market.position)
    }
}
