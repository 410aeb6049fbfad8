package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.VehicleType

/**
 * An empty callback for the vehicle types.
 */
internal object EmptyVehicleTypesCallback : (List<VehicleType>) -> Unit {
    /**
     * Ignores the vehicle types list; one shared instance serves every caller.
     */
    override fun invoke(it: List<VehicleType>) {}
}
