/*
 * Stores the reports from a damage submission in the damage info cache under the rental id and
 * vehicle id, marked as synced, before the completion callback runs.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.cache.damage.DamageInfoCacheManager
import com.lordedex.api.impl.responses.DamageInfo
import com.lordedex.api.impl.responses.Rental
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Stores the submitted reports in the cache first, then signals completion on the main thread.
internal suspend fun updateDamageReportsThenComplete(
    repository: VehicleRepository,
    rental: Rental,
    vehicleId: Long,
    reports: List<DamageInfo.Report>,
    onComplete: () -> Unit,
) {
    val manager: DamageInfoCacheManager = repository.damageInfoCacheManager
    // toMutableList makes a new list, so the cache gets its own copy and not the caller's list.
    manager.updateDamageReports(
        rentalId = rental.id,
        vehicleId = vehicleId,
        reports = reports.toMutableList(),
        synced = true
    )

    withContext(Dispatchers.Main) {
        onComplete()
    }
}
