/*
 * Stores a fetched list of damage reports in the reference it shares with the location and type
 * callbacks. It then calls getDamageInformationOnFetched with all three references, so the values
 * stored so far are visible there.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.DamageInfo

import kotlin.jvm.internal.Ref

internal class DamageReportsFetched(
    private val damageReports: Ref.ObjectRef<List<DamageInfo.Report>>,
    private val damageTypes: Ref.ObjectRef<List<DamageInfo.Type>>,
    private val damageLocations: Ref.ObjectRef<List<DamageInfo.Location>>,
    private val complete: (DamageInfo) -> Unit,
    private val vehicleRepository: VehicleRepository,
    private val vehicleId: Long,
    private val rentalId: Long?
) : (List<DamageInfo.Report>) -> Unit {
    override fun invoke(it: List<DamageInfo.Report>) {
        // Reports arrive as a plain list, so the whole list is stored, unlike the paginated
        // locations and types.
        damageReports.element = it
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
