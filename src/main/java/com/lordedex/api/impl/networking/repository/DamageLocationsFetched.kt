/*
 * Takes one page of damage locations and stores its results in a reference it shares with the type
 * and report callbacks. It then calls getDamageInformationOnFetched with all three references, so
 * that function sees whatever the other callbacks have stored so far.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.DamageInfo
import com.lordedex.api.impl.responses.Paginated

import kotlin.jvm.internal.Ref

internal class DamageLocationsFetched(
    private val damageLocations: Ref.ObjectRef<List<DamageInfo.Location>>,
    private val damageTypes: Ref.ObjectRef<List<DamageInfo.Type>>,
    private val damageReports: Ref.ObjectRef<List<DamageInfo.Report>>,
    private val complete: (DamageInfo) -> Unit,
    private val vehicleRepository: VehicleRepository,
    private val vehicleId: Long,
    private val rentalId: Long?
) : (Paginated<DamageInfo.Location>) -> Unit {
    override fun invoke(it: Paginated<DamageInfo.Location>) {
        // Only this page's results are kept; the other fields of the Paginated wrapper are
        // dropped.
        damageLocations.element = it.results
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
