/*
 * List filters over Service records by exclusivity, market, on-demand pickup, scheduled rental and
 * business or personal type, plus a rule in findCarsharingService that ranks carsharing services
 * by autoPickRank and picks one or throws ServerException.
 */
package com.lordedex.api.utils

import com.lordedex.api.impl.responses.Market
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.ServerException

internal fun List<Service>.filterByLoggedOutState(): List<Service> = filter { !it.isExclusive }

internal fun List<Service>.filterByMarket(market: Market): List<Service> {
    return filter { market.serviceIds.contains(it.id) }
}

internal fun filterOnDemandPickupServices(services: List<Service>, serviceType: Vehicle.ServiceType = Vehicle.ServiceType.PERSONAL): List<Service> {
    return services.filter { it.isOnDemandPickupAvailable && it.isType(serviceType) }
}

internal fun List<Service>.filterOnDemandServices(): List<Service> {
    // Scheduled-rental services pass only when they also offer on-demand pickup; all other
    // services pass.
    return filter { !it.isScheduledRentalRequestsEnabled || it.isOnDemandPickupAvailable }
}

internal fun List<Service>.filterStationBasedServices(): List<Service> = filter { it.isScheduledRentalRequestsEnabled }

internal fun List<Service>.findCarsharingService(vehicleServices: List<Service>): Service {
    val sortedCarsharingServices =
        vehicleServices.filter { it.product == Service.Product.CARSHARING }.sortedBy { it.autoPickRank }
    val sortedServices = filter { service ->
        sortedCarsharingServices.any { carService -> carService.id == service.id }
    }
        .sortedBy { it.autoPickRank }

    // With no overlap, the lowest-ranked non-exclusive carsharing entry is chosen; otherwise an
    // exclusive match beats non-exclusive ones, e.g. rank 1 non-exclusive and rank 2 exclusive
    // yields rank 2.
    val service = when {
        sortedServices.isEmpty() -> sortedCarsharingServices.firstOrNull { !it.isExclusive }
        sortedServices.any { it.isExclusive } -> sortedServices.firstOrNull { it.isExclusive }
        else -> sortedServices.firstOrNull { !it.isExclusive }
    }
    return service ?: throw ServerException(SdkErrorCode.OBJECT_NOT_VALID)
}

internal fun Service.isType(serviceType: Vehicle.ServiceType = Vehicle.ServiceType.PERSONAL): Boolean {
    return when (serviceType) {
        Vehicle.ServiceType.BUSINESS -> this.isBusiness
        else -> !this.isBusiness
    }
}
