/*
 * Wraps a completion callback as a function object that passes each list of available vehicle type
 * details on unchanged.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail

class AvailableVehicleTypesObservable(
    private val complete: (List<AvailableVehicleTypeDetail>) -> Unit
) : (List<AvailableVehicleTypeDetail>) -> Unit {
    override fun invoke(it: List<AvailableVehicleTypeDetail>) {
        complete(it)
    }
}
