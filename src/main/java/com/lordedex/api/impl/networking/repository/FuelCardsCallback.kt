/*
 * Callback that reports a vehicle's fuel cards to the completion callback, passing an empty list
 * when fuelCards is null.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.fuelcard.FuelCard

class FuelCardsCallback(
    private val complete: (List<FuelCard>) -> Unit,
    private val vehicle: Vehicle
) : () -> Unit {
    override fun invoke() {
        complete(vehicle.fuelCards.orEmpty())
    }
}
