package com.lordedex.api.impl.networking.repository

/**
 * An empty callback for [VehicleRepository.lockVehicle].
 */
internal object EmptyLockCallback : (Unit) -> Unit {
    /**
     * Ignores the lock result; one shared instance serves every caller.
     */
    override fun invoke(result: Unit) {}
}
