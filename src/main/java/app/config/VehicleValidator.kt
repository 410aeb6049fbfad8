package app.config

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.responses.Vehicle

/** Checks vehicles before they are placed on the map. */
object VehicleValidator {
    /** A vehicle is valid when it has a position. */
    fun isValid(vehicle: Vehicle): Boolean =
        vehicle.gpsPosition?.let { it.latitude != null && it.longitude != null } ?: false

    /** Where the vehicle stands on the map. */
    @JvmStatic
    fun toLatLng(vehicle: Vehicle): LatLng = vehicle.getLatlng()
}
