package app.config

import android.content.Context
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.VehicleType
import com.toyotaconnected.share.R
import kotlin.math.roundToInt

/**
 * A vehicle's remaining range as display text, in the unit system given.
 */
object VehicleRangeFormatter {

    private const val METERS_PER_MILE = 1609.344
    private const val METERS_PER_KILOMETER = 1000.0

    /**
     * Null when the vehicle reports no range.
     */
    fun format(context: Context, vehicle: Vehicle, motorType: VehicleType.MotorType, unitLocale: UnitLocale): String? {
        val meters = vehicle.remainingRangeMeters ?: return null
        return if (unitLocale == UnitLocale.IMPERIAL) {
            context.getString(R.string.vehicle_range_miles, (meters / METERS_PER_MILE).roundToInt())
        } else {
            context.getString(R.string.vehicle_range_kilometers, (meters / METERS_PER_KILOMETER).roundToInt())
        }
    }

    /** A distance of [meters] in the unit system of the device's country, to one decimal. */
    fun formatDistance(context: Context, meters: Double): String {
        return if (UnitLocale.getLocale() == UnitLocale.IMPERIAL) {
            context.getString(R.string.distance_miles, meters / METERS_PER_MILE)
        } else {
            context.getString(R.string.distance_kilometers, meters / METERS_PER_KILOMETER)
        }
    }
}
