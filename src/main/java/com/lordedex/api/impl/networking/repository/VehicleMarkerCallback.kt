/*
 * Callback that stores the given marker type for one vehicle id in the repository's id-to-marker
 * map, replacing any earlier entry for that id.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.VehicleMarkerType

internal class VehicleMarkerCallback(
    private val repository: VehicleRepository,
    private val id: Long,
) : (VehicleMarkerType) -> Unit {
    override fun invoke(markerType: VehicleMarkerType) {
        repository.vehicleIdToMarkerMap[id] = markerType
    }
}
