package events

import com.lordedex.api.impl.responses.Vehicle

/** The cached available vehicles of the selected type (posted sticky). */
class AvailableVehiclesEvent(val vehicles: List<Vehicle>)

/** A vehicle of the selected type became available. */
class VehicleAvailableEvent(val vehicle: Vehicle)

/** An available vehicle of the selected type changed. */
class VehicleUpdatedEvent(val vehicle: Vehicle)

/** A cached vehicle is no longer available. */
class VehicleRemovedEvent(val vehicle: Vehicle)

/** The vehicle-type filter changed. */
class VehicleTypeChangedEvent

/** The user picked a vehicle type ("0" for all); notifyChange reposts the vehicles of that type. */
class VehicleTypeSelectedEvent(val typeId: String, val notifyChange: Boolean?)
