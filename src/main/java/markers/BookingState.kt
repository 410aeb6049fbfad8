package markers

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lordedex.massiv.model.Station
import com.toyotaconnected.share.R
import util.MarkerIcons

/**
 * The stations of a booking on one map: a pin per station tagged with its station, the chosen one
 * raised above the others. The pins show while the map is in station mode, not market selection.
 */
class BookingState(private val map: GoogleMap, context: Context) {

    private val pin = BitmapDescriptorFactory.fromBitmap(MarkerIcons.drawableToBitmap(context, R.drawable.station_pin))

    private val markers = LinkedHashMap<String, Marker>()
    private var selectedId: String? = null
    private var marketSelection = false

    fun getGoogleMap(): GoogleMap = map

    fun clearMarkers() {
        markers.values.forEach { it.remove() }
        markers.clear()
    }

    fun addStations(stations: List<Station>) {
        for (station in stations) {
            if (markers.containsKey(station.id)) continue
            val marker = map.addMarker(
                MarkerOptions()
                    .position(LatLng(station.location.latitude, station.location.longitude))
                    .title(station.name)
                    .snippet(station.location.formattedAddress)
                    .icon(pin)
            )
            marker.tag = station
            marker.isVisible = !marketSelection
            markers[station.id] = marker
        }
        selectedId?.let { markers[it]?.zIndex = SELECTED_Z }
    }

    /** Raises [station]'s pin and opens its info window. */
    fun highlightStation(station: Station) {
        setStation(station)
        markers[station.id]?.showInfoWindow()
    }

    fun updateStation(station: Station) = setStation(station)

    /** Makes [station] the chosen one. */
    fun setStation(station: Station) {
        selectedId?.let { markers[it]?.zIndex = 0f }
        selectedId = station.id
        markers[station.id]?.zIndex = SELECTED_Z
    }

    /** In market selection the station pins give way to the market pins. */
    fun enableMarketSelection(enabled: Boolean) {
        marketSelection = enabled
        markers.values.forEach { it.isVisible = !enabled }
    }

    fun canSearchMarkets(): Boolean = marketSelection

    fun reset() {
        clearMarkers()
        selectedId = null
    }

    private companion object {
        const val SELECTED_Z = 1f
    }
}
