/*
 * Keeps at most one map marker per vehicle id. updateVehicle is the only path that adds or moves a
 * marker, and addVehicle and setVehicles both go through it. Visibility comes from two fields, the
 * hidden flag and the rental mode. It is reapplied to every marker when either changes, and new
 * markers take it when created. Selection is kept as an id, and every describe reapplies the
 * highlight, so a marker added after the selection still gets the selected icon.
 */
package mapmode

import android.content.Context
import app.config.VehicleValidator
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.massiv.fragment.CarsharingFragment
import com.lordedex.massiv.map.VehicleMarkerTag
import com.toyotaconnected.share.R
import map.VehicleLayer
import util.MarkerIcons

/**
 * One marker per available vehicle, tagged with a [VehicleMarkerTag]; vehicles without a position
 * get none. The markers show only in vehicle selection and while the layer is not hidden.
 */
class VehicleLayerImpl(context: Context, private val map: GoogleMap) : VehicleLayer {

    /**
     * Both icons are built once and shared by all markers.
     */
    private val icon = BitmapDescriptorFactory.fromBitmap(MarkerIcons.drawableToBitmap(context, R.drawable.ico_vehicle_pin))
    private val selectedIcon =
        BitmapDescriptorFactory.fromBitmap(MarkerIcons.drawableToBitmap(context, R.drawable.ico_vehicle_pin_selected))
    /**
     * Keyed by vehicle id, so updates for one vehicle always reach the same marker.
     */
    private val markers = LinkedHashMap<Long, Marker>()
    private var hidden = false
    /**
     * Starts in vehicle selection, so markers are visible until setMode or setHidden says
     * otherwise.
     */
    private var mode = CarsharingFragment.RentalState.VEHICLE_SELECTION
    /**
     * Null means no selection, and every marker gets the plain icon with z-index 0.
     */
    private var selectedId: Long? = null

    override fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        // Existing markers are updated here. Markers created later read isShown() in
        // updateVehicle.
        markers.values.forEach { it.isVisible = isShown() }
    }

    override fun setMode(state: CarsharingFragment.RentalState) {
        mode = state
        markers.values.forEach { it.isVisible = isShown() }
    }

    override fun addVehicle(vehicle: Vehicle) = updateVehicle(vehicle)

    /** Moves the vehicle's marker, adding it when the vehicle has none yet. */
    override fun updateVehicle(vehicle: Vehicle) {
        // A vehicle the validator rejects loses any marker it had. If it had none, removeVehicle
        // does nothing.
        if (!VehicleValidator.isValid(vehicle)) {
            removeVehicle(vehicle)
            return
        }
        val marker = markers[vehicle.id]
        if (marker == null) {
            // New markers start with the current visibility, so one added while hidden or outside
            // vehicle selection stays invisible.
            markers[vehicle.id] = map.addMarker(
                MarkerOptions().position(VehicleValidator.toLatLng(vehicle)).visible(isShown())
            ).also { describe(it, vehicle) }
        } else {
            marker.position = VehicleValidator.toLatLng(vehicle)
            // Title, snippet, tag and icon are refreshed on every update, so changed vehicle data
            // reach an existing marker.
            describe(marker, vehicle)
        }
    }

    override fun removeVehicle(vehicle: Vehicle) {
        // remove on the map returns null for an unknown id, so the safe call makes this do
        // nothing.
        markers.remove(vehicle.id)?.remove()
    }

    override fun clearVehicles() {
        markers.values.forEach { it.remove() }
        markers.clear()
    }

    override fun setVehicles(vehicles: List<Vehicle>) {
        val ids = vehicles.map { it.id }.toSet()
        // filter copies the stale keys first, so removing them does not change the key set during
        // iteration. Example: markers {1,2,3} and vehicles [2,4] remove 1 and 3, move 2, and add 4
        // if it is valid.
        markers.keys.filter { it !in ids }.forEach { markers.remove(it)?.remove() }
        vehicles.forEach { updateVehicle(it) }
    }

    override fun setSelectedVehicle(vehicle: Vehicle?) {
        selectedId = vehicle?.id
        markers.forEach { (id, marker) -> highlight(marker, id) }
    }

    private fun describe(marker: Marker, vehicle: Vehicle) {
        marker.title = vehicle.vehicleName
        marker.snippet = vehicle.licensePlateNumber
        marker.tag = VehicleMarkerTag(vehicle)
        highlight(marker, vehicle.id)
    }

    /** The selected vehicle's marker has its own icon and lies on top. */
    private fun highlight(marker: Marker, vehicleId: Long) {
        marker.setIcon(if (vehicleId == selectedId) selectedIcon else icon)
        // The selected marker gets z-index 1, the rest 0.
        marker.zIndex = if (vehicleId == selectedId) 1f else 0f
    }

    /**
     * Both conditions must hold. Hidden or any other mode hides every marker.
     */
    private fun isShown() = !hidden && mode == CarsharingFragment.RentalState.VEHICLE_SELECTION
}
