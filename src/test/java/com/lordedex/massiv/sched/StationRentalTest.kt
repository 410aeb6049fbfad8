/*
 * Books a station rental through the UI, starting from the home map's pin. The file also holds the
 * `openStations` and `listStations` helpers that TimelineTest reuses. `openStations` gives the
 * device a location, waits for the map to show the "West Park" marker, and taps the marker with
 * synthesized touches. That tap should open ScheduledRentalFragment. `listStations` then picks a
 * place in the location search, nudges the vehicle-type list so it settles on a type, and opens
 * the station list. The test reserves the first station, goes through the add-on and reason
 * sheets, and checks the receipt and the backend's record. Every next sheet is fetched with
 * `child()`, which waits until that fragment's view exists.
 */
package com.lordedex.massiv.sched

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.lordedex.massiv.BackendApplication
import com.lordedex.massiv.account.Screens
import com.lordedex.massiv.account.Screens.tap
import com.lordedex.massiv.activity.MainActivity
import com.lordedex.massiv.fragment.CarsharingMapFragment
import com.lordedex.massiv.fragment.ScheduledRentalFragment
import com.lordedex.massiv.sched.Sched.await
import com.lordedex.massiv.sched.Sched.child
import com.toyotaconnected.share.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** From the home map's West Park pin, a station rental booked (place, type, station, add-ons, reason) and its receipt shown. */
@RunWith(RobolectricTestRunner::class)
class StationRentalTest {

    @Test fun bookStationRental() {
        Screens.logIn("dan@example.com", "Secret321")
        val screen = openStations()
        val root = screen.requireView()
        val stations = listStations(screen)
        // Exactly two station rows are expected. The first row's estimate text, including its
        // leading ": ", must match exactly.
        await("the stations") { stations.childCount == 2 }
        assertEquals(": $12.00", stations.getChildAt(0).findViewById<TextView>(R.id.textview_estimate).text.toString())
        tap(stations.getChildAt(0))
        tap(root.findViewById(R.id.button_reserve_vehicle))
        // Each sheet in this chain appears only after the previous tap, so every step must wait
        // through `child()`.
        tap(child(screen, "InsuranceAddonBottomSheetFragment").requireView().findViewById(R.id.scheduleRentalWithAddon))
        val reason = child(screen, "VehicleReservationDialogFragment").requireView()
        reason.findViewById<EditText>(R.id.edit_text_rental_reason).setText("Move house")
        tap(reason.findViewById(R.id.rental_reason_submit_button))
        val receipt = child(screen, "SRRentalReceiptFragment").requireView()
        await("the receipt") { receipt.findViewById<TextView>(R.id.tv_pick_up_location).text.isNotEmpty() }
        val booked = BackendApplication.backend.scheduledRentalsOf(105).single()
        // Comparing a pair checks the station and the reason together, and a failure message shows
        // both values.
        assertEquals("st-31" to "Move house", booked.get("start_station_id").asString to booked.get("rental_reason").asString)
    }
}

/** West Plaza searched for on the station screen, then the stations of the vehicle type the type list snapped to. */
fun listStations(screen: ScheduledRentalFragment): RecyclerView {
    val root = screen.requireView()
    // Tapping the location container opens the LocationSearchBottomSheet that is looked up next.
    tap(root.findViewById(R.id.container_location))
    val search = child(screen, "LocationSearchBottomSheet").requireView()
    // A partial query is typed. Its first prediction is expected to fill in "West Plaza".
    search.findViewById<EditText>(R.id.etLocation).setText("West Pl")
    val places = search.findViewById<RecyclerView>(R.id.rvPredictions)
    await("the places") { places.childCount > 0 }
    tap(places.getChildAt(0))
    // The type list snaps to a vehicle type once it has scrolled.
    await("the place") { root.findViewById<TextView>(R.id.et_location).text.toString() == "West Plaza" }
    // A 5-pixel horizontal scroll is enough to set off the snap. The wait below then checks that
    // the button became enabled, rather than assuming it.
    root.findViewById<RecyclerView>(R.id.recycler_available_vehicle_type).smoothScrollBy(5, 0)
    await("a vehicle type") { root.findViewById<TextView>(R.id.button_show_available_vehicles).isEnabled }
    tap(root.findViewById(R.id.button_show_available_vehicles))
    return root.findViewById(R.id.station_list)
}

/** The home map with the device in North City, then the West Park pin tapped: the station screen. */
fun openStations(): ScheduledRentalFragment {
    val app = RuntimeEnvironment.getApplication()
    // Permission and GPS are set before the launch, so the app finds them in place when it starts.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val locations = app.getSystemService(LocationManager::class.java)
    shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    val activity = Screens.launch()
    var map: GoogleMap? = null
    fun support(a: MainActivity) = Screens.shown(a)?.childFragmentManager?.findFragmentByTag(CarsharingMapFragment.TAG)
        ?.childFragmentManager?.fragments?.filterIsInstance<SupportMapFragment>()?.firstOrNull()
    // Each turn sends a fresh location fix and asks for the map again. The fix or the map may be
    // wanted only after the first turn, and the check passes only once the marker is on the map.
    await("the home map") {
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.0; longitude = -75.0; time = System.currentTimeMillis() })
        support(activity)?.getMapAsync { map = it }
        map?.markers?.any { it.title == "West Park" } == true
    }
    // The camera is moved before the projection, so the pixel point below matches the zoom level
    // the map is actually showing.
    map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(map!!.cameraPosition.target, 3f))
    val point = map!!.projection.toScreenLocation(map!!.markers.first { it.title == "West Park" }.position)
    val view = support(activity)!!.requireView()
    val t = SystemClock.uptimeMillis()
    // A down event and an up event at the same point, 50 ms apart and sharing the down time `t`,
    // form a single tap on the map view.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point.x.toFloat(), point.y.toFloat(), 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, point.x.toFloat(), point.y.toFloat(), 0))
    // `as?` keeps the wait going while some other screen is still shown.
    await("the station screen") { (Screens.shown(activity) as? ScheduledRentalFragment)?.view != null }
    return Screens.shown(activity) as ScheduledRentalFragment
}
