/*
 * Wraps one network request as a callable: when invoked, it picks a service for the vehicle, asks
 * the microservice for the final multi-day price of the vehicle's type over rentalHours, and
 * returns the first result.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.utils.findCarsharingService

internal class FetchFinalMultiDayPriceAction(
    private val vehicle: Vehicle,
    private val multiDayServices: List<Service>,
    private val repository: VehicleRepository,
    private val rentalHours: Double,
) : () -> AvailableVehicleTypeDetail {

    override fun invoke(): AvailableVehicleTypeDetail {
        // Prefer the vehicle's carsharing service, else the service with the lowest auto-pick rank
        val carsharingService: Service? =
            vehicle.services?.let { multiDayServices.findCarsharingService(it) }
                ?: multiDayServices.minByOrNull { it.autoPickRank }

        // The serviceId is sent as null when no service was picked, as happens when
        // multiDayServices is empty.
        val paginated = repository.networking.execute(
            repository.retrofitCalls.getFinalMultiDayPrice(
                baseUrl = repository.microServiceBaseUrl,
                role = Role.CUSTOMER,
                serviceId = carsharingService?.id?.toString(),
                rentalHours = rentalHours,
                vehicleTypeId = vehicle.vehicleTypeId
            )
        ) as Paginated<AvailableVehicleTypeDetail>

        // first() throws NoSuchElementException on an empty results list, so an empty page reaches
        // whoever invokes this action as an exception.
        return paginated.results.first()
    }
}
