package com.lordedex.massiv.map

import com.lordedex.api.impl.responses.Vehicle

/** The tag of an available vehicle's marker: a tap on it selects this vehicle. */
class VehicleMarkerTag(val vehicle: Vehicle)
