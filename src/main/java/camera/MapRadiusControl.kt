package camera

import com.google.android.gms.maps.GoogleMap

/**
 * Watches the camera: reports each new zoom level while the camera moves or settles, and tells the
 * listener when the customer starts moving the map by hand.
 */
class MapRadiusControl(private val map: GoogleMap) :
    GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

    interface Listener {
        fun onCameraMoved()
    }

    private var zoomListener: ((Float) -> Unit)? = null
    private var listener: Listener? = null
    private var lastZoom: Float? = null

    fun setZoomListener(zoomListener: (Float) -> Unit) {
        this.zoomListener = zoomListener
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCameraMoveStarted(reason: Int) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) listener?.onCameraMoved()
    }

    override fun onCameraMove() = reportZoom()

    override fun onCameraIdle() = reportZoom()

    private fun reportZoom() {
        val zoom = map.cameraPosition.zoom
        if (zoom == lastZoom) return
        lastZoom = zoom
        zoomListener?.invoke(zoom)
    }
}
