/*
 * Vehicle helpers that read settings and services from the shared Lordedex and Carsharing
 * instances.
 */
package com.lordedex.api.utils

import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.VehicleMarkerUrl
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Lordedex

fun Vehicle.getDynamicMarker(): VehicleMarkerUrl? = if (Lordedex.getInstance().settings.isVehicleMarkerTypeEnabled) {
    Carsharing.getInstance().getVehicleMarkerUrl(id)
} else {
    null
}

/**
 * True when any on-demand pickup service of serviceType has an id in the vehicle's services; null
 * services gives false.
 */
fun Vehicle.isMultiDaySupported(
    userServices: Set<Service> = Carsharing.getInstance().carsharingServices,
    serviceType: Vehicle.ServiceType
): Boolean =
    filterOnDemandPickupServices(userServices.toList(), serviceType).map { it.id }
        .any { services?.map { service -> service.id }?.contains(it) ?: false }
