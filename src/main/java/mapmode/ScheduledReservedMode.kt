/*
 * Frames up to two points, the first being the start station or the vehicle. vehicleShown chooses
 * between them, and here it starts false, so the station is used first.
 */
package mapmode

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.lordedex.massiv.adapter.MapInfoWindowAdapter
import com.lordedex.massiv.api.GoogleApiRetrofitClient
import map.VehicleLayer

/**
 * A station reservation: the camera frames the start station (the vehicle once shown) and the
 * customer. The vehicle shows once the station is known.
 */
class ScheduledReservedMode(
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
     * Overrides the base property with false. While it stays false, the vehicle's position is used
     * only when there is no station.
     */
    override var vehicleShown = false

    /**
     * Trace: vehicleShown true and the vehicle has a position gives [vehicle, customer]. Otherwise
     * a known station gives [station, customer]. With no station the vehicle's position is used
     * whatever the flag. Any null is dropped.
     */
    override fun focusPoints(): List<LatLng> = listOfNotNull(
        rentalVehicle()?.takeIf { vehicleShown }?.getLatlng()
            ?: station?.let { LatLng(it.location.latitude, it.location.longitude) } ?: rentalVehicle()?.getLatlng(),
        customerLocation()
    )
}
