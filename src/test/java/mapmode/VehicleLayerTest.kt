package mapmode

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.gson.Gson
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.massiv.fragment.CarsharingFragment.RentalState
import com.lordedex.massiv.map.VehicleMarkerTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VehicleLayerTest {
    @Test fun availableVehiclesAreMarkersOnlyWhileChoosing() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mapFragment = SupportMapFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, mapFragment).commitNow()
        lateinit var map: GoogleMap
        mapFragment.getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        val vehicles = Gson().fromJson(
            """[{"id":501,"gpsposition":{"lat":40.0,"lng":-75.0}},{"id":502,"gpsposition":{"lat":40.01,"lng":-75.01}},{"id":503}]""",
            Array<Vehicle>::class.java
        ).toList()
        val layer = VehicleLayerImpl(activity, map)

        layer.setVehicles(vehicles)
        // A vehicle without a position gets no marker.
        assertEquals(listOf(501L, 502L), map.markers.map { (it.tag as VehicleMarkerTag).vehicle.id })
        layer.setMode(RentalState.RESERVED)
        assertTrue(map.markers.none { it.isVisible })

        layer.setMode(RentalState.VEHICLE_SELECTION)
        layer.removeVehicle(vehicles[0])
        assertEquals(listOf(502L), map.markers.map { (it.tag as VehicleMarkerTag).vehicle.id })
        assertTrue(map.markers.single().isVisible)
    }
}
