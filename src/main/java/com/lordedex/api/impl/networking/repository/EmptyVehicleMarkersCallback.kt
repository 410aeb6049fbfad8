package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.VehicleMarkerUrl

/**
 * An empty callback for the vehicle markers.
 */
internal object EmptyVehicleMarkersCallback : (List<VehicleMarkerUrl>) -> Unit {
    /**
     * Ignores the marker list; one shared instance serves every caller that needs no result
     * handling.
     */
    override fun invoke(it: List<VehicleMarkerUrl>) {}
}
