package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.DamageInfo

import kotlin.jvm.internal.Ref

/**
 * Completes once types, locations and reports have all been fetched into the shared refs: the
 * DamageInfo goes to complete first, then it is cached for the vehicle and rental.
 */
internal fun getDamageInformationOnFetched(
    damageTypes: Ref.ObjectRef<List<DamageInfo.Type>>,
    damageLocations: Ref.ObjectRef<List<DamageInfo.Location>>,
    damageReports: Ref.ObjectRef<List<DamageInfo.Report>>,
    complete: (DamageInfo) -> Unit,
    vehicleRepository: VehicleRepository,
    vehicleId: Long,
    rentalId: Long?
) {
    val typesList: List<DamageInfo.Type>? = damageTypes.element
    val locationsList: List<DamageInfo.Location>? = damageLocations.element
    val reportsList: List<DamageInfo.Report>? = damageReports.element
    if (typesList != null && locationsList != null && reportsList != null) {
        val result = DamageInfo(types = typesList, locations = locationsList, reports = reportsList)
        complete.invoke(result)
        vehicleRepository.saveDamageInfo(vehicleId, rentalId, result)
    }
}
