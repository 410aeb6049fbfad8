package map

import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.massiv.fragment.CarsharingFragment

/** The available vehicles on the home map, one marker each, shown only while a vehicle can be chosen. */
interface VehicleLayer {
    fun setHidden(hidden: Boolean)

    fun addVehicle(vehicle: Vehicle)

    fun updateVehicle(vehicle: Vehicle)

    fun removeVehicle(vehicle: Vehicle)

    fun clearVehicles()

    /** Replaces the markers with these vehicles'. */
    fun setVehicles(vehicles: List<Vehicle>)

    fun setMode(state: CarsharingFragment.RentalState)

    /** Highlights this vehicle's marker (none for null). */
    fun setSelectedVehicle(vehicle: Vehicle?)
}
