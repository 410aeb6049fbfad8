package app.config

import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.utils.distanceTo

/** Distances on the map, in metres. */
object GeoUtils {
    /** One mile: the farthest a customer is sent on foot, and the reach of "nearby". */
    private const val WALKING_RANGE_METERS = 1609.34

    @JvmStatic
    fun distance(from: LatLng, to: LatLng): Double = from.distanceTo(to)

    /** Close enough to walk: the info window then shows the walking icon rather than the driving one. */
    @JvmStatic
    fun isWithinRange(distance: Double): Boolean = distance <= WALKING_RANGE_METERS

    /** Close enough for the nearest vehicle to be selected for the customer. */
    @JvmStatic
    fun isNearby(distance: Double): Boolean = distance < WALKING_RANGE_METERS
}
