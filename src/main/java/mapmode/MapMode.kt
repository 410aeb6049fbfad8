/*
 * Draws the home map for one rental state and moves its camera. Subclasses only supply focusPoints
 * and may start with the vehicle hidden. start installs the map listeners, draws the rental's
 * vehicle and frames the focus points, so setRental must come before start for the vehicle to
 * appear. This mode owns the vehicle and station markers, the region polygons and the route, and
 * clearMap removes them together. Routes are fetched asynchronously, and routeCall marks the only
 * request whose answer may still draw.
 */
package mapmode

import android.content.Context
import androidx.core.content.ContextCompat
import app.config.AppConfig
import app.config.GeoUtils
import app.config.Logger
import app.config.VehicleValidator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.maps.android.PolyUtil
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.ServiceRegion
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.massiv.adapter.MapInfoWindowAdapter
import com.lordedex.massiv.api.DirectionsResponse
import com.lordedex.massiv.api.GoogleApiRetrofitClient
import com.lordedex.massiv.model.Station
import com.toyotaconnected.share.R
import map.MapPresenter
import map.VehicleLayer
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import util.MarkerIcons

/**
 * The home map in one rental state. Each mode says which places the camera frames
 * ([focusPoints]); the rental's vehicle (tagged with the Vehicle), the rental's station (tagged with
 * the Station), the service regions, the selection and a route are drawn alike in every mode.
 * Zoom is the level for a single place, zoomSpeed the animation length in milliseconds and
 * boundsPadding the margin in pixels kept around framed places.
 */
abstract class MapMode(
    protected val context: Context,
    private val map: GoogleMap,
    private val vehicleLayer: VehicleLayer,
    private val infoWindowClickListener: GoogleMap.OnInfoWindowClickListener?,
    private val mapClickListener: GoogleMap.OnMapClickListener,
    private val polygonClickListener: GoogleMap.OnPolygonClickListener,
    private val infoWindowAdapter: MapInfoWindowAdapter,
    private val zoom: Float,
    private val zoomSpeed: Int,
    private val boundsPadding: Int,
    private val cameraController: CameraController,
    private val googleApiClient: GoogleApiRetrofitClient
) : MapPresenter {

    /**
     * Set only through setRental; a change shows only after refreshMarkers, showVehicles or start.
     */
    protected var rental: Rental? = null
        private set
    /**
     * Set by showStation and cleared by clearMap; subclasses read it for their focus points.
     */
    protected var station: Station? = null
        private set

    /** Whether the rental's vehicle marker shows before [showVehicles] is called. */
    protected open var vehicleShown = true

    /**
     * This field is kept in step with vehicleLayer, and the layer draws the highlight.
     */
    private var selectedVehicle: Vehicle? = null
    /**
     * Kept between redraws so that the same marker is moved instead of a second one being added.
     */
    private var vehicleMarker: Marker? = null
    private var stationMarker: Marker? = null
    /**
     * Keyed by region id so that updateRegionVehicles can recolour one polygon without redrawing
     * the rest.
     */
    private val regionPolygons = LinkedHashMap<Long, Polygon>()
    private var route: Polyline? = null
    /**
     * Kept so that reloadRoute can ask again from the current location; cleared by clearMap.
     */
    private var routeDestination: LatLng? = null
    /**
     * The route request in flight. A callback for any other call is ignored.
     */
    private var routeCall: Call<DirectionsResponse>? = null
    private var lastPosition: LatLng? = null
    /**
     * A flag only; the markers follow it when refreshVisibility runs.
     */
    private var markersHidden = false

    /** The places the camera frames on start, the first being the one it returns to. */
    protected abstract fun focusPoints(): List<LatLng>

    /**
     * A vehicle that VehicleValidator rejects counts as none, so it gets no marker and no focus
     * point.
     */
    protected fun rentalVehicle(): Vehicle? = rental?.vehicle?.takeIf { VehicleValidator.isValid(it) }

    /** Where the customer is, or null while no location is known. */
    protected fun customerLocation(): LatLng? = LocationUtil.latLng.takeIf { it.latitude != 0.0 || it.longitude != 0.0 }

    /**
     * The listeners are set first, then the vehicle is drawn, then the camera is framed.
     */
    override fun start() {
        map.setInfoWindowAdapter(infoWindowAdapter)
        map.setOnInfoWindowClickListener(infoWindowClickListener)
        map.setOnMapClickListener(mapClickListener)
        map.setOnPolygonClickListener(polygonClickListener)
        drawRentalVehicle()
        focus()
    }

    /**
     * The first point becomes lastPosition before the animation starts. An empty list leaves both
     * the camera and lastPosition unchanged. If the vehicle and the customer are at the same spot,
     * the points reduce to one distinct point and CameraController centres on it at the zoom.
     */
    protected fun focus() {
        val points = focusPoints()
        if (points.isEmpty()) return
        lastPosition = points[0]
        cameraController.show(points, zoom, boundsPadding, zoomSpeed)
    }

    /**
     * Only the pending route request is cancelled; markers, polygons and the drawn route stay.
     */
    override fun stop() {
        routeCall?.cancel()
        routeCall = null
    }

    /**
     * Stops the camera animation that is running now.
     */
    override fun pause() = map.stopAnimation()

    override fun getMap() = map

    override fun getLastPosition() = lastPosition

    /**
     * Unlike zoomTo, this records the position as the last one.
     */
    override fun moveTo(position: LatLng) {
        lastPosition = position
        cameraController.animate(CameraUpdateFactory.newLatLngZoom(position, zoom), zoomSpeed)
    }

    override fun zoomTo(bounds: LatLngBounds) =
        cameraController.animate(CameraUpdateFactory.newLatLngBounds(bounds, boundsPadding), zoomSpeed)

    override fun showMarkers() {
        markersHidden = false
    }

    override fun hideMarkers() {
        markersHidden = true
    }

    /**
     * Only the vehicle and station markers follow the flag; regions and the route stay visible.
     */
    override fun refreshVisibility() {
        vehicleMarker?.isVisible = !markersHidden
        stationMarker?.isVisible = !markersHidden
    }

    /** Redraws the rental's vehicle where it stands now. */
    override fun refreshMarkers() = drawRentalVehicle()

    private fun drawRentalVehicle() {
        val vehicle = rentalVehicle()
        // The marker is removed when there is no valid vehicle or while the mode keeps it hidden.
        if (vehicle == null || !vehicleShown) {
            vehicleMarker?.remove()
            vehicleMarker = null
        } else {
            val marker = vehicleMarker ?: map.addMarker(
                MarkerOptions().position(VehicleValidator.toLatLng(vehicle)).icon(icon(R.drawable.ico_rental_vehicle_pin))
            ).also { vehicleMarker = it }
            // Position, title, snippet and tag are set on every redraw, so a vehicle that moved
            // updates its existing marker.
            marker.position = VehicleValidator.toLatLng(vehicle)
            marker.title = vehicle.vehicleName
            marker.snippet = vehicle.licensePlateNumber
            marker.tag = vehicle
        }
        // Applies the current hidden flag, which also covers a newly added marker.
        refreshVisibility()
    }

    override fun showVehicles() {
        vehicleShown = true
        refreshMarkers()
    }

    override fun showStation(station: Station, focus: Boolean) {
        this.station = station
        // Only one station marker exists at a time; the previous one is removed first.
        stationMarker?.remove()
        stationMarker = map.addMarker(
            MarkerOptions().position(LatLng(station.location.latitude, station.location.longitude))
                .title(station.name).snippet(station.location.formattedAddress).icon(icon(R.drawable.station_pin))
        ).also { it.tag = station }
        refreshVisibility()
        // focusPoints may now include the new station.
        if (focus) focus()
    }

    override fun selectVehicle(vehicle: Vehicle, isSheetHidden: Boolean) {
        selectedVehicle = vehicle
        vehicleLayer.setSelectedVehicle(vehicle)
        // The camera goes to the mode's focus points, not necessarily to the selected vehicle.
        if (isSheetHidden) focus()
    }

    override fun getSelectedVehicle() = selectedVehicle

    override fun clearSelection() {
        selectedVehicle = null
        vehicleLayer.setSelectedVehicle(null)
    }

    override fun removeVehicle(vehicle: Vehicle) {
        // Vehicles are compared by id, so a different instance of the same vehicle still clears
        // the selection.
        if (selectedVehicle?.id == vehicle.id) clearSelection()
    }

    override fun setServiceRegions(serviceRegions: List<ServiceRegion>) {
        // All old polygons are removed before the new list is drawn.
        regionPolygons.values.forEach { it.remove() }
        regionPolygons.clear()
        for (region in serviceRegions) {
            // Regions without GeoJSON, or with a shape outerRing cannot read, are skipped.
            val outline = region.geoJson?.let { outerRing(it) } ?: continue
            // With zIndex -1 the regions sit below the route line, which keeps the default of 0.
            regionPolygons[region.id] = map.addPolygon(
                PolygonOptions().addAll(outline).clickable(true).zIndex(-1f)
                    .strokeColor(color(R.color.service_region_stroke)).strokeWidth(2f).fillColor(regionFill(region))
            )
        }
    }

    override fun updateRegionVehicles(serviceRegion: ServiceRegion, regionId: Long) {
        // An unknown regionId is ignored.
        regionPolygons[regionId]?.fillColor = regionFill(serviceRegion)
    }

    /** A region where a restriction is enforced now is tinted apart from the others. */
    private fun regionFill(region: ServiceRegion) = color(
        if (region.currentlyEnforcedRestriction.isNullOrEmpty()) R.color.service_region_fill
        else R.color.service_region_restricted_fill
    )

    /** Walking directions within walking range, else driving; the line replaces the last route. */
    override fun showRoute(from: LatLng, to: LatLng) {
        routeDestination = to
        routeCall?.cancel()
        // The travel mode depends on GeoUtils.isWithinRange applied to the straight-line distance.
        val mode = if (GeoUtils.isWithinRange(GeoUtils.distance(from, to))) "walking" else "driving"
        val call = googleApiClient.getDirections(
            "${from.latitude},${from.longitude}", "${to.latitude},${to.longitude}", mode, AppConfig.googleMapsApiKey
        )
        // routeCall is stored before enqueue, so the callback can tell whether its call is still
        // the current one.
        routeCall = call
        call.enqueue(object : Callback<DirectionsResponse> {
            override fun onResponse(call: Call<DirectionsResponse>, response: Response<DirectionsResponse>) {
                // A response for a cancelled or replaced request is dropped, so an older route
                // never replaces a newer one.
                if (routeCall !== call) return
                routeCall = null
                val encoded = response.body()?.routes?.firstOrNull()?.overviewPolyline?.points
                // With no body, no route or no polyline, the HTTP code is logged and the previous
                // line stays on the map.
                if (encoded == null) {
                    Logger.error("No route: HTTP " + response.code())
                    return
                }
                // The old line is removed only once a new one has arrived.
                route?.remove()
                route = map.addPolyline(
                    PolylineOptions().addAll(PolyUtil.decode(encoded)).color(color(R.color.polyline_color))
                        .width(context.resources.getDimension(R.dimen.polyline_width))
                )
            }

            override fun onFailure(call: Call<DirectionsResponse>, t: Throwable) {
                // Calls cancelled by showRoute or stop are not logged.
                if (routeCall === call) routeCall = null
                if (!call.isCanceled) Logger.error("No route: " + t.message)
            }
        })
    }

    override fun reloadRoute() {
        // Nothing happens before the first showRoute or after clearMap.
        val destination = routeDestination ?: return
        showRoute(LocationUtil.latLng, destination)
    }

    override fun clearMap() {
        // Cancelling first clears routeCall, so a late response cannot draw a route on the cleared
        // map. The rental, lastPosition, the hidden flag and vehicleShown are kept.
        stop()
        route?.remove()
        route = null
        routeDestination = null
        vehicleMarker?.remove()
        vehicleMarker = null
        stationMarker?.remove()
        stationMarker = null
        station = null
        regionPolygons.values.forEach { it.remove() }
        regionPolygons.clear()
        clearSelection()
    }

    override fun setRental(rental: Rental?) {
        this.rental = rental
    }

    /**
     * The mode does not react to camera moves by hand.
     */
    override fun onCameraMoved() {}

    private fun icon(drawable: Int) = BitmapDescriptorFactory.fromBitmap(MarkerIcons.drawableToBitmap(context, drawable))

    private fun color(id: Int) = ContextCompat.getColor(context, id)

    /** The outer ring of a GeoJSON Polygon or first part of a MultiPolygon, bare or in a Feature. */
    private fun outerRing(geoJson: JsonObject): List<LatLng>? {
        // In a Feature the shape is under "geometry"; a bare geometry is read as it is.
        val geometry = geoJson.getAsJsonObject("geometry") ?: geoJson
        // Without coordinates the result is null and the region is not drawn.
        val coordinates = geometry.getAsJsonArray("coordinates") ?: return null
        // The first ring of a Polygon is its outer ring, and a MultiPolygon contributes only its
        // first polygon's outer ring. Other types give null. For example, the position [13.4,
        // 52.5] becomes LatLng(52.5, 13.4).
        val ring: JsonArray = when (geometry.get("type")?.asString) {
            "Polygon" -> coordinates[0].asJsonArray
            "MultiPolygon" -> coordinates[0].asJsonArray[0].asJsonArray
            else -> return null
        }
        // GeoJSON positions are longitude first.
        return ring.map { LatLng(it.asJsonArray[1].asDouble, it.asJsonArray[0].asDouble) }
    }
}
