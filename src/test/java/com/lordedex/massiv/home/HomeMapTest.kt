package com.lordedex.massiv.home

import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.BackendApplication.Companion.backend
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.launchPhone
import com.lordedex.massiv.rental.tap
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import kotlin.math.abs

/**
 * The home map loads the market the customer stands in, and again after the phone turns; its GPS button goes to the customer, it follows the
 * realtime database and switches market.
 */
@RunWith(RobolectricTestRunner::class)
class HomeMapTest {
    @Test fun homeMapShowsTheMarketsVehiclesFollowsTheRealtimeDatabaseAndSwitchesMarket() {
        lateinit var phone: ActivityController<MainActivity>
        launchInMarket { launchPhone().also { phone = it }.get() }
        idleUntil("North City's vehicles") { vehicleMarkers(mapOf(phone.get())!!) == setOf("Blue Compact", "Red Van") }
        // The phone turns: the home is made again, and its map and carousel show the vehicles again.
        phone.recreate()
        val main = phone.get()
        idleUntil("the map after the turn") { mapOf(main) != null }
        val map = mapOf(main)!!
        idleUntil("North City's vehicles after the turn") { vehicleMarkers(map) == setOf("Blue Compact", "Red Van") }
        idleUntil("the carousel after the turn") { main.findViewById<View>(R.id.recycler_vehicle_selector)?.isShown == true }
        idleUntil("the map zoomed in after the turn") { map.cameraPosition.zoom == 15f }
        assertEquals("North City", Lordedex.getInstance().getCurrentMarketIfAvailable()?.name)
        assertEquals(40.0, map.cameraPosition.target.latitude, 0.01)
        assertEquals(-75.0, map.cameraPosition.target.longitude, 0.01)

        // With the Red Van (at 40.02,-75.02) selected and in view, the GPS button centres the map on the customer.
        val van = map.markers.first { it.title == "Red Van" && it.isVisible }
        tapMarker(main, map, van)
        idleUntil("the Red Van selected") { van.zIndex == 1f }
        tap(home(main)!!.requireView().findViewById(R.id.iv_gps))
        idleUntil("the camera on the customer") { map.cameraPosition.target.let { abs(it.latitude - 40.0) + abs(it.longitude + 75.0) < 0.0001 } }

        backend.addVehicle("""{"id": 503, "vehicle_name": "Grey Compact", "license_plate_number": "NC-503", "vin": "VIN503",
            "vehicle_type_id": "vt-compact", "services": [{"id": 11}], "gpsposition": {"lat": 40.01, "lng": -75.01,
            "location": {"lat": 40.01, "lng": -75.01}}, "fuel_percentage": 70, "is_available": true}""")
        idleUntil("the added vehicle") { "Grey Compact" in vehicleMarkers(map) }

        // Zoomed out, the user taps the other market's marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.cameraPosition.target, 3f))
        tapMarker(main, map, map.markers.first { it.title == "South Bay" && it.isVisible })
        idleUntil("South Bay as the current market") { Lordedex.getInstance().getCurrentMarketIfAvailable()?.name == "South Bay" }
        idleUntil("South Bay's vehicles") { vehicleMarkers(map) == setOf("Green Compact") }
    }
}
