package cache

import com.lordedex.api.impl.responses.VehicleType

/** The vehicle types as kept in the offline cache. */
class CachedVehicleTypes(private val vehicleTypes: List<VehicleType>) {
    fun toList(): List<VehicleType> = vehicleTypes
}
