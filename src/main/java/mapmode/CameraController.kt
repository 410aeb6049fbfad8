package mapmode

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.lordedex.massiv.fragment.MapAnimationCallback

/** Moves the home map's camera for the map modes. */
class CameraController(private val map: GoogleMap) {

    /** Sets the home map's controls: no rotation or tilt, no toolbar, zoom or location buttons. */
    fun attach() {
        map.uiSettings.isRotateGesturesEnabled = false
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false
    }

    /**
     * Animates to the points: one is centred at the zoom, several are fitted with the padding.
     * The action runs only when the animation finishes.
     */
    fun show(points: List<LatLng>, zoom: Float, padding: Int, durationMs: Int, action: () -> Unit = {}) {
        if (points.isEmpty()) return
        val update = if (points.distinct().size == 1) {
            CameraUpdateFactory.newLatLngZoom(points[0], zoom)
        } else {
            val builder = LatLngBounds.Builder()
            points.forEach { builder.include(it) }
            CameraUpdateFactory.newLatLngBounds(builder.build(), padding)
        }
        animate(update, durationMs, action)
    }

    fun animate(update: CameraUpdate, durationMs: Int, action: () -> Unit = {}) {
        map.animateCamera(update, durationMs, MapAnimationCallback(action))
    }
}
