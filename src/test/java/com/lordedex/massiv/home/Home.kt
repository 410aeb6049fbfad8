package com.lordedex.massiv.home

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.availability.AvailableVehicleManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.CarsharingFragment
import com.lordedex.massiv.fragment.CarsharingMapFragment
import com.lordedex.massiv.map.VehicleMarkerTag
import com.lordedex.massiv.rental.find
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.launchMain
import com.toyotaconnected.share.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * MainActivity with the device standing at 40,-75, inside the stand-in's market North City, once the
 * home map has loaded its vehicles; the type tabs swiped to "All cars".
 */
fun launchInMarket(): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val locations = app.getSystemService(LocationManager::class.java)
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    val main = launchMain()
    idleUntil("the home map") {
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.0; longitude = -75.0; time = System.currentTimeMillis() })
        mapOf(main) != null
    }
    idleUntil("the vehicles") { AvailableVehicleManager.getAvailableVehicles().size == 2 }
    chooseType(main, "All cars")
    return main
}

fun home(main: MainActivity) = main.supportFragmentManager.findFragmentByTag(CarsharingFragment.TAG) as CarsharingFragment?

private fun supportMap(main: MainActivity) = home(main)?.childFragmentManager?.findFragmentByTag(CarsharingMapFragment.TAG)
    ?.childFragmentManager?.fragments?.filterIsInstance<SupportMapFragment>()?.firstOrNull()

fun mapOf(main: MainActivity): GoogleMap? {
    var map: GoogleMap? = null
    supportMap(main)?.getMapAsync { map = it }
    shadowOf(Looper.getMainLooper()).idle()
    return map
}

/** The names of the vehicles the map shows as markers. */
fun vehicleMarkers(map: GoogleMap) = map.markers.filter { it.isVisible && it.tag is VehicleMarkerTag }.map { it.title }.toSet()

/** A finger's tap on [marker] where the map draws it. */
fun tapMarker(main: MainActivity, map: GoogleMap, marker: Marker) {
    val point = map.projection.toScreenLocation(marker.position)
    val view = supportMap(main)!!.requireView()
    val time = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, point.x.toFloat(), point.y.toFloat(), 0))
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, point.x.toFloat(), point.y.toFloat(), 0))
}

/** Swipes the selection sheet's type tabs until the tab showing [name] stands in the middle. */
fun chooseType(main: MainActivity, name: String) {
    val tabs = main.findViewById<RecyclerView>(R.id.recycler_vehicle_type_scroller)
    idleUntil("the type tabs") { find(tabs, name) != null && tabs.scrollState == RecyclerView.SCROLL_STATE_IDLE }
    val tab = find(tabs, name)!!
    tabs.smoothScrollBy((tab.left + tab.right) / 2 - tabs.width / 2, 0)
    idleUntil("the tabs to settle") { tabs.scrollState == RecyclerView.SCROLL_STATE_IDLE }
}
