package rides

import com.lordedex.api.impl.responses.TripActivity
import com.lordedex.api.impl.responses.Vehicle

/**
 * Finding a vehicle in a list by its id; what kind of trip a trip is.
 */
object RideUtils {

    /** True when no vehicle in the list has this vehicle's id. */
    @JvmStatic
    fun isNewVehicle(vehicles: List<Vehicle>, vehicle: Vehicle): Boolean {
        return indexOfVehicle(vehicles, vehicle) < 0
    }

    /** The index of the vehicle with this vehicle's id, or -1. */
    @JvmStatic
    fun indexOfVehicle(vehicles: List<Vehicle>, vehicle: Vehicle): Int {
        return vehicles.indexOfFirst { it.id == vehicle.id }
    }

    /** True for a trip made on the customer's business profile. */
    @JvmStatic
    fun isBusinessTrip(trip: TripActivity): Boolean = trip.isBusiness == true
}
