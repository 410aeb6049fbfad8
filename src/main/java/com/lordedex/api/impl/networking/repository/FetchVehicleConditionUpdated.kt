/*
 * Suspend block that builds VehicleConditionDetails from the entity's updatedData and passes it to
 * the completion callback, ignoring its coroutine scope.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.cache.condition.VehicleConditionDetails
import com.lordedex.api.impl.cache.condition.VehicleConditionEntity

import kotlinx.coroutines.CoroutineScope

internal class FetchVehicleConditionUpdated(
    private val complete: (VehicleConditionDetails) -> Unit,
    private val entity: VehicleConditionEntity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        complete(VehicleConditionDetails.from(entity.updatedData))
    }
}
