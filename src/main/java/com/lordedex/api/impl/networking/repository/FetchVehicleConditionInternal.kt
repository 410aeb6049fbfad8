/*
 * Suspend block that turns cached internal vehicle condition details into VehicleConditionDetails
 * with from and passes the result to the completion callback. The scope is unused.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.cache.condition.VehicleConditionDetails
import com.lordedex.api.impl.cache.condition.VehicleConditionDetailsInternal

import kotlinx.coroutines.CoroutineScope

internal class FetchVehicleConditionInternal(
    private val complete: (VehicleConditionDetails) -> Unit,
    private val vehicleConditionDetails: VehicleConditionDetailsInternal
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        complete(VehicleConditionDetails.from(vehicleConditionDetails))
    }
}
