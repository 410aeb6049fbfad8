/*
 * A function object whose invocation runs the rental request on CarsharingImpl with
 * isRentalBookedDefault, passing catch for errors and complete for success.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.networking.CarsharingImpl
import com.lordedex.api.interfaces.Error

internal class UnlockVehicleAction(
    private val carsharingImpl: CarsharingImpl,
    private val `catch`: (Error) -> Unit,
    private val complete: () -> Unit
) : () -> Unit {

    override operator fun invoke() {
        carsharingImpl.executeRentalRequestAndWaitForObservableResponse(isRentalBookedDefault, `catch`, complete)
    }
}
