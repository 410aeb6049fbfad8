/*
 * Takes one page of damage types and writes its results into the shared types reference. It then
 * calls getDamageInformationOnFetched with the same argument order as the location and report
 * callbacks.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.DamageInfo
import com.lordedex.api.impl.responses.Paginated

import kotlin.jvm.internal.Ref

internal class DamageTypesFetched(
    private val damageTypes: Ref.ObjectRef<List<DamageInfo.Type>>,
    private val damageLocations: Ref.ObjectRef<List<DamageInfo.Location>>,
    private val damageReports: Ref.ObjectRef<List<DamageInfo.Report>>,
    private val complete: (DamageInfo) -> Unit,
    private val vehicleRepository: VehicleRepository,
    private val vehicleId: Long,
    private val rentalId: Long?
) : (Paginated<DamageInfo.Type>) -> Unit {
    override fun invoke(it: Paginated<DamageInfo.Type>) {
        // Only the page's results are kept; the rest of the Paginated wrapper is discarded.
        damageTypes.element = it.results
        getDamageInformationOnFetched(
            damageTypes,
            damageLocations,
            damageReports,
            complete,
            vehicleRepository,
            vehicleId,
            rentalId
        )
    }
}
