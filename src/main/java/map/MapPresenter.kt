package map

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.massiv.model.Station

/**
 * What the home map shows in one rental state: the rental's vehicle and station, the selected
 * vehicle, the service regions and a route, and where the camera looks.
 */
interface MapPresenter {
    /** Takes over the map's listeners, draws the markers and points the camera at what matters now. */
    fun start()

    fun stop()

    fun pause()

    fun getMap(): GoogleMap

    /** Where the presenter last pointed the camera, or null before it has. */
    fun getLastPosition(): LatLng?

    fun moveTo(position: LatLng)

    fun showMarkers()

    fun hideMarkers()

    fun refreshMarkers()

    /** Applies showMarkers/hideMarkers to the markers on the map. */
    fun refreshVisibility()

    /** Marks the rental's station; with focus the camera frames it too. */
    fun showStation(station: Station, focus: Boolean)

    /** Shows the rental's vehicle marker. */
    fun showVehicles()

    /** Highlights the vehicle; with the sheet hidden the camera also moves to it. */
    fun selectVehicle(vehicle: Vehicle, isSheetHidden: Boolean)

    fun getSelectedVehicle(): Vehicle?

    fun clearSelection()

    /** A vehicle left: a selection of it is cleared. */
    fun removeVehicle(vehicle: Vehicle)

    fun setServiceRegions(serviceRegions: List<ServiceRegion>)

    /** A region's enforced restriction changed. */
    fun updateRegionVehicles(serviceRegion: ServiceRegion, regionId: Long)

    fun showRoute(from: LatLng, to: LatLng)

    /** Asks again for the last route, from where the customer is now. */
    fun reloadRoute()

    fun zoomTo(bounds: LatLngBounds)

    /** Removes everything this presenter drew. */
    fun clearMap()

    fun setRental(rental: Rental?)

    /** The customer moved the camera by hand. */
    fun onCameraMoved()
}
