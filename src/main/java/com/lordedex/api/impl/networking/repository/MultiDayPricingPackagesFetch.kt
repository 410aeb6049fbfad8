/*
 * Chooses a multi-day service for a vehicle and fetches that service's pricing packages for the
 * vehicle type. The call goes through the repository's Retrofit calls and its networking helper,
 * and the resulting list is returned.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.multiday.MultiDayPricingPackage
import com.lordedex.api.utils.findCarsharingService

internal class MultiDayPricingPackagesFetch(
    private val vehicle: Vehicle,
    private val multiDayServices: List<Service>,
    private val vehicleRepository: VehicleRepository
) : () -> List<MultiDayPricingPackage> {
    override fun invoke(): List<MultiDayPricingPackage> {
        // Without a matching carsharing service, fall back to the one with the lowest auto-pick rank
        val preferredService = vehicle.services?.run { multiDayServices.findCarsharingService(this) }
            ?: multiDayServices.minByOrNull { it.autoPickRank }
        // If no service can be chosen, for example when vehicle.services is null and
        // multiDayServices is empty, the request is sent with service id 0.
        val call = vehicleRepository
            .retrofitCalls
            .getMultiDayPricingPackages(
                vehicleRepository.microServiceBaseUrl,
                preferredService?.id ?: 0L,
                vehicle.vehicleTypeId
            )
        // No error handling is added here, so whatever execute does on failure reaches the caller
        // directly.
        return vehicleRepository.networking.execute(call)
    }
}
