/*
 * Pages through vehicle marker URLs for one resolution, 100 per request, relying on
 * PaginatedObservableImpl for paging and callbacks.
 */
package com.lordedex.api.impl.v2

import com.lordedex.api.impl.PaginatedObservableImpl
import com.lordedex.api.impl.networking.repository.VehicleRepository
import com.lordedex.api.impl.responses.VehicleMarkerUrl
import com.lordedex.api.interfaces.Error

/**
 * Each fetch sends the base class's offset, PAGE_SIZE and the resolution fixed at construction.
 */
internal class PaginatedVehicleMarkersObservable(
    resolution: String,
    private val vehicleRepository: VehicleRepository,
    val `catch`: (Error) -> Unit,
    val update: (List<VehicleMarkerUrl>) -> Unit
) : PaginatedObservableImpl<VehicleMarkerUrl>(
    pageSize = PAGE_SIZE,
    { offset -> vehicleRepository.getVehicleMarkers(offset, PAGE_SIZE, resolution) },
    `catch`,
    update
) {
    companion object {
        const val PAGE_SIZE = 100L
    }
}
