package com.lordedex.massiv.home

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.availability.AvailableVehicleManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.CarsharingFragment
import com.lordedex.massiv.fragment.CarsharingMapFragment
import com.lordedex.massiv.fragment.TorreTixFragment
import com.lordedex.massiv.fragment.VehicleQrFragment
import com.lordedex.massiv.map.VehicleMarkerTag
import com.lordedex.massiv.rental.find
import com.lordedex.massiv.rental.idleUntil
import com.lordedex.massiv.rental.launchMain
import com.lordedex.massiv.rental.tap
import com.lordedex.massiv.view.ActionSheetFragment
import com.toyotaconnected.share.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/** The device, its location permission granted and GPS on, reports that it stands at [latitude],[longitude]. */
fun standAt(latitude: Double, longitude: Double) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val locations = shadowOf(app.getSystemService(LocationManager::class.java))
    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })
}

/**
 * MainActivity with the device standing at [latitude],[longitude] (by default 40,-75), inside the
 * stand-in's market North City, once the home map has loaded its vehicles and zoomed in on them;
 * the type tabs swiped to "All cars". [launch] starts it.
 */
fun launchInMarket(latitude: Double = 40.0, longitude: Double = -75.0, launch: () -> MainActivity = ::launchMain): MainActivity {
    standAt(latitude, longitude)
    val main = launch()
    idleUntil("the home map") {
        standAt(latitude, longitude)
        mapOf(main) != null
    }
    idleUntil("the vehicles") { AvailableVehicleManager.getAvailableVehicles().size == 2 }
    idleUntil("the map zoomed in") { mapOf(main)!!.cameraPosition.zoom == 15f }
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

/** A finger drags the map until [marker] shows on it above the home sheet, then taps the marker there. */
fun tapMarker(main: MainActivity, map: GoogleMap, marker: Marker) {
    val view = supportMap(main)!!.requireView()
    val touch = { action: Int, x: Float, y: Float ->
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }
    val shownHeight = minOf(view.height, main.findViewById<View>(R.id.carsharing_bottom_sheet).top)
    val (middleX, middleY) = view.width / 2f to shownHeight / 2f
    var point = map.projection.toScreenLocation(marker.position)
    while (point.x !in 0 until view.width || point.y !in 0 until shownHeight) {
        val toX = middleX + (middleX - point.x).coerceIn(1 - middleX, middleX - 1)
        val toY = middleY + (middleY - point.y).coerceIn(1 - middleY, middleY - 1)
        touch(MotionEvent.ACTION_DOWN, middleX, middleY)
        touch(MotionEvent.ACTION_MOVE, toX, toY)
        touch(MotionEvent.ACTION_UP, toX, toY)
        point = map.projection.toScreenLocation(marker.position)
    }
    touch(MotionEvent.ACTION_DOWN, point.x.toFloat(), point.y.toFloat())
    touch(MotionEvent.ACTION_UP, point.x.toFloat(), point.y.toFloat())
}

/** A tap on the marker of the vehicle [title]; its card (showing [plate]) once the carousel has it in the middle. */
fun chooseOnMap(main: MainActivity, title: String, plate: String): View {
    val map = mapOf(main)!!
    tapMarker(main, map, map.markers.first { it.title == title })
    val carousel = main.findViewById<RecyclerView>(R.id.recycler_vehicle_selector)
    val middle = { carousel.findChildViewUnder(carousel.width / 2f, carousel.height / 2f) }
    idleUntil("the $title's card in the middle") { carousel.scrollState == RecyclerView.SCROLL_STATE_IDLE && find(middle(), plate) != null }
    return middle()!!
}

/** The action sheet shown last, if any. */
fun actions(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<ActionSheetFragment>().lastOrNull()?.view

/** Once the reservation's sheet shows: its unlock, "Unlock and start", and the damage check skipped. */
fun unlockAndStart(main: MainActivity) {
    val content = { home(main)!!.childFragmentManager.findFragmentById(R.id.layout_carsharing_bottom_sheet_content) }
    idleUntil("the reservation's sheet") { content().let { it is VehicleQrFragment && it.isVisible } }
    ShadowChoreographer.setPaused(true) // frames come as the clock runs: the car key's pulse never ends
    tap(content()!!.requireView().findViewById(R.id.layout_unlock))
    idleUntil("the start sheet") { find(actions(main), "Unlock and start") != null }
    tap(find(actions(main), "Unlock and start")!!)
    val damage = { main.supportFragmentManager.findFragmentByTag(TorreTixFragment.TAG)?.view }
    idleUntil("the damage check") { damage() != null }
    tap(damage()!!.findViewById(R.id.damage_report_skip))
}

/** Swipes the selection sheet's type tabs until the tab showing [name] stands in the middle. */
fun chooseType(main: MainActivity, name: String) {
    val tabs = main.findViewById<RecyclerView>(R.id.recycler_vehicle_type_scroller)
    idleUntil("the type tabs") { find(tabs, name) != null && tabs.scrollState == RecyclerView.SCROLL_STATE_IDLE }
    val tab = find(tabs, name)!!
    tabs.smoothScrollBy((tab.left + tab.right) / 2 - tabs.width / 2, 0)
    idleUntil("the tabs to settle") { tabs.scrollState == RecyclerView.SCROLL_STATE_IDLE }
}
