/*
 * After a delay, and only when online, uploads each locally stored vehicle condition report that
 * has not yet been synced. Each stored entry is then marked synced or deleted, depending on
 * whether it belongs to the current active rental. The completion callback runs after all entries
 * are handled.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.VehicleConditionReportResponse
import com.lordedex.api.offline.NetworkAdapter
import kotlinx.coroutines.delay

internal suspend fun VehicleRepository.syncVehicleConditionsLoop(
    syncDelayInMillis: Long, complete: () -> Unit
) {
    delay(syncDelayInMillis)

    // Being offline or getting a null list from the DAO ends this pass without calling complete.
    if (!NetworkAdapter.isOnline()) {
        return
    }

    val entities = vehicleConditionDao.getUnSyncedConditions() ?: return
    if (entities.isEmpty() && (lordedexImpl.getRental()?.isCompleted == true || lordedexImpl.getRental()?.isCancelled == true)) {
        vehicleConditionDao.clearAll()
    }

    entities.forEach {
        val report = it.data.unSyncedVehicleConditionReport
        if (report != null) {
            val response = networking.execute(
                retrofitCalls.sendVehicleIncidents(
                    microServiceBaseUrl, report
                )
            ) as VehicleConditionReportResponse
            updateVehicleConditionCache(cachedCondition = it, result = response)
        }

        val rental = lordedexImpl.getRental()
        // Entries of the current rental stay stored as synced while that rental is neither
        // completed nor cancelled. All other entries are deleted by vehicle id.
        if (rental != null && !rental.isCompleted && !rental.isCancelled && it.rentalId == rental.id) {
            vehicleConditionDao.setSynced(rental.id)
        } else {
            vehicleConditionDao.delete(it.vehicleId)
        }
    }

    complete()
}
