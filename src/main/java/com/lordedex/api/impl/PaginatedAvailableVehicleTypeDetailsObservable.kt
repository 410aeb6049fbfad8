/*
 * Binds the generic paginated observable to the available vehicle types at one station for a date
 * range and profile mode. Pages hold 100 items.
 */
package com.lordedex.api.impl

import com.lordedex.api.impl.networking.repository.VehicleRepository
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.interfaces.Error
import java.util.Date

/**
 * The lambda captures the repository, station, dates and mode, so every page request uses the same
 * filters. The literal 100 is passed as the base page size and as the request size. The two must
 * stay equal because hasNext computes pageNumber * pageSize < objectCount.
 */
internal class PaginatedAvailableVehicleTypeDetailsObservable(private val vehicleRepository: VehicleRepository,
                                                              private val stationId: String, private val startDate: Date,
                                                              private val endDate: Date, private val mode: Customer.ProfileMode,
                                                              val `catch`: (Error) -> Unit,
                                                              val update: (List<AvailableVehicleTypeDetail>) -> Unit):
        PaginatedObservableImpl<AvailableVehicleTypeDetail>(
                100L,
                { pageNumber ->
                  vehicleRepository.getAvailableVehicleTypes(pageNumber, 100L, startDate, endDate, stationId,
                          mode = mode) },
                `catch`,
                update)
