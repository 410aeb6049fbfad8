package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.VehicleMarkerType

/**
 * Forwards a [VehicleMarkerType] observed by [VehicleRepository.observeVehicleMarkerTypes].
 */
internal class VehicleMarkerTypeForwarder(
        private val update: (VehicleMarkerType?) -> Unit
) : (VehicleMarkerType?) -> Unit {
    /**
     * Calls the [update] with the [type].
     */
    override fun invoke(type: VehicleMarkerType?) { update(type) }
}
