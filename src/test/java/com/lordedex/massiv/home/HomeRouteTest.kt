package com.lordedex.massiv.home

import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.launchMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A customer outside every market sees on the home map the route from where they stand to the
 * nearest market (the directions come from the backend stand-in). Its own class: the SDK follows the
 * location of the first Application that starts it.
 */
@RunWith(RobolectricTestRunner::class)
class HomeRouteTest {
    @Test fun outsideEveryMarketTheMapShowsTheRouteToTheNearest() {
        standAt(40.5, -75.0)
        idleUntil("the SDK's settings") { runCatching { Lordedex.getInstance().settings }.isSuccess }
        Lordedex.startLocation(RuntimeEnvironment.getApplication())
        // North of North City, outside every market.
        idleUntil("the device's location") {
            standAt(40.5, -75.0)
            LocationUtil.latLng.latitude == 40.5
        }
        val main = launchMain()
        idleUntil("the route") { mapOf(main)?.polylines?.isNotEmpty() == true }
        val map = mapOf(main)!!
        val route = map.polylines.single().points
        val market = map.markers.first { it.title == "North City" }.position
        assertEquals(40.5, route.first().latitude, 1e-4)
        assertEquals(-75.0, route.first().longitude, 1e-4)
        assertEquals(market.latitude, route.last().latitude, 1e-4)
        assertEquals(market.longitude, route.last().longitude, 1e-4)
    }
}
