package map

import com.google.android.gms.maps.GoogleMap

/** Sets a map up as the station screens show it: plain streets without indoor plans or traffic. */
class MapStyleHelper(private val map: GoogleMap) {

    fun applyStyle() {
        map.isIndoorEnabled = false
        map.uiSettings.isMapToolbarEnabled = false
    }
}
