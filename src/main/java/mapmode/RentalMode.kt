/*
 * Frames one point: the rental vehicle's position, or the customer's location when there is no
 * vehicle or it has no position. A following flag, set again on every start, makes each marker
 * refresh refocus the camera. onCameraMoved clears the flag, so refreshes stop moving the camera
 * until the next start.
 */
package mapmode

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.lordedex.massiv.adapter.MapInfoWindowAdapter
import com.lordedex.massiv.api.GoogleApiRetrofitClient
import map.VehicleLayer

/**
 * An on-demand rental on the road: the camera follows the vehicle until the customer moves the map
 * by hand; the next start follows it again.
 */
class RentalMode(
    context: Context,
    map: GoogleMap,
    vehicleLayer: VehicleLayer,
    infoWindowClickListener: GoogleMap.OnInfoWindowClickListener?,
    mapClickListener: GoogleMap.OnMapClickListener,
    polygonClickListener: GoogleMap.OnPolygonClickListener,
    infoWindowAdapter: MapInfoWindowAdapter,
    zoom: Float,
    zoomSpeed: Int,
    boundsPadding: Int,
    cameraController: CameraController,
    googleApiClient: GoogleApiRetrofitClient
) : MapMode(
    context, map, vehicleLayer, infoWindowClickListener, mapClickListener, polygonClickListener, infoWindowAdapter,
    zoom, zoomSpeed, boundsPadding, cameraController, googleApiClient
) {
    /**
     * True from each start until the first reported camera move.
     */
    private var following = true

    /**
     * Example: a vehicle with a position gives [vehicle]; no vehicle gives [customer]; neither
     * known gives an empty list.
     */
    override fun focusPoints(): List<LatLng> = listOfNotNull(rentalVehicle()?.getLatlng() ?: customerLocation())

    override fun start() {
        // Set before super.start, so the flag is already true for anything the base start does.
        following = true
        super.start()
    }

    override fun refreshMarkers() {
        super.refreshMarkers()
        // The camera is refocused only after the base class has refreshed the markers, and only
        // while still following.
        if (following) focus()
    }

    /**
     * Any reported move ends following until start runs again.
     */
    override fun onCameraMoved() {
        following = false
    }
}
