/*
 * Classifies markets by their service flags and tests whether a point lies inside a market's
 * polygon.
 */
package com.lordedex.api.utils

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.enums.MarketType
import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.utils.LocationUtil

import com.google.maps.android.PolyUtil

/**
 * Both flags give MIXED, and only scheduled gives SCHEDULED. Anything else, including neither flag
 * being set, falls back to ON_DEMAND.
 */
internal val Market.marketType: MarketType
    get() = when {
        onDemandCarsharingService && scheduledCarsharingService -> {
            MarketType.MIXED
        }
        scheduledCarsharingService -> {
            MarketType.SCHEDULED
        }
        else -> {
            MarketType.ON_DEMAND
        }
    }

/**
 * A null market counts as outside; otherwise the customer position comes from LocationUtil.
 */
fun isCustomerInsideMarket(market: Market?): Boolean {
    if (market == null) {
        return false
    }
    val customerLatLng = LocationUtil.latLng
    return isLocationInsidePolygon(market.geometryCoordinates, customerLatLng)
}

fun isLocationInsidePolygon(coordinates: List<LatLng>, latLng: LatLng): Boolean {
    val polygon = ArrayList<LatLng>()
    polygon.addAll(coordinates)
    // Passing false treats polygon edges as rhumb lines rather than great-circle arcs.
    return PolyUtil.containsLocation(latLng, polygon, false)
}
