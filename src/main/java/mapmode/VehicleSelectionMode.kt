/*
 * Frames at most one point: the selected vehicle, or else the customer, but the customer only
 * under the market check in focusPoints.
 */
package mapmode

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.utils.isCustomerInsideMarket
import com.lordedex.massiv.adapter.MapInfoWindowAdapter
import com.lordedex.massiv.api.GoogleApiRetrofitClient
import map.VehicleLayer

/**
 * Choosing a vehicle: the camera shows the selected vehicle, else the customer unless another
 * market was chosen (the camera stays on that market).
 */
class VehicleSelectionMode(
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
     * Trace: a selected vehicle with a position gives [vehicle]. Otherwise the customer's location
     * is kept when no current market is available or the customer is inside it. A customer outside
     * the current market, or no location, gives an empty list.
     */
    override fun focusPoints(): List<LatLng> =
        listOfNotNull(getSelectedVehicle()?.getLatlng() ?: customerLocation()?.takeIf {
            Lordedex.getInstance().getCurrentMarketIfAvailable()?.let { market -> isCustomerInsideMarket(market) } ?: true
        })
}
