package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.utils.runOnUiThread

/**
 * Forwards the [VehicleRepository.lockVehicle] completion to the assigned [onComplete] callback.
 */
internal class LockVehicleCompleteAction(
        private val onComplete: () -> Unit
) : () -> Unit {
    /**
     * Calls [onComplete] on the UI thread.
     */
    override fun invoke() { runOnUiThread(onComplete) }
}
