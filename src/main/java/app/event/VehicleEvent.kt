package app.event

/**
 * What a VehicleClient call reports when it fails; error is the cause.
 */
class VehicleEvent(val error: Throwable) : Exception(error.message, error)
