/*
 * Callback that accepts vehicle condition details and ignores them, for callers that need a
 * non-null function.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.cache.condition.VehicleConditionDetails

internal object NoOpConditionDetailsCallback : (VehicleConditionDetails) -> Unit {
    override fun invoke(details: VehicleConditionDetails) {
        // Do nothing
    }
}
