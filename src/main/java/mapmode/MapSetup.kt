package mapmode

import android.view.View
import android.view.ViewTreeObserver
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

/**
 * Hands the map to the listener once both the map is ready and the screen's view has a size, so
 * bounds-based camera moves can be made at once.
 */
class MapSetup(mapFragment: SupportMapFragment, private val view: View, private var listener: Listener?) :
    OnMapReadyCallback, ViewTreeObserver.OnGlobalLayoutListener {

    interface Listener {
        fun onMapReady(googleMap: GoogleMap)
    }

    private var map: GoogleMap? = null
    private var laidOut = hasSize()

    init {
        if (!laidOut) view.viewTreeObserver.addOnGlobalLayoutListener(this)
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        notifyIfReady()
    }

    override fun onGlobalLayout() {
        if (!hasSize()) return
        laidOut = true
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        notifyIfReady()
    }

    /** The listener hears nothing after this. */
    fun release() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        listener = null
    }

    private fun hasSize() = view.width > 0 && view.height > 0

    private fun notifyIfReady() {
        val readyMap = map
        if (laidOut && readyMap != null) listener?.onMapReady(readyMap)
    }
}
