/*
 * Loads vehicle types page by page: the base paginated observable turns each page argument into a
 * repository request of PAGE_SIZE types, with results sent to update and errors to catch.
 */
package com.lordedex.api.impl

import com.lordedex.api.impl.networking.repository.VehicleRepository
import com.lordedex.api.impl.responses.VehicleType
import com.lordedex.api.interfaces.Error

private fun callNetwork(vehicleRepository: VehicleRepository, page: Long) =
    vehicleRepository.getVehicleTypes(page, PaginatedVehicleTypeObservable.PAGE_SIZE)

internal class PaginatedVehicleTypeObservable(
    vehicleRepository: VehicleRepository,
    val `catch`: (Error) -> Unit,
    val update: (List<VehicleType>) -> Unit
) : PaginatedObservableImpl<VehicleType>(
    PAGE_SIZE,
    { page -> callNetwork(vehicleRepository, page) },
    `catch`,
    update
) {
  companion object {
    /**
     * Used as the base size and as each request's length.
     */
    const val PAGE_SIZE = 100L
  }
}
