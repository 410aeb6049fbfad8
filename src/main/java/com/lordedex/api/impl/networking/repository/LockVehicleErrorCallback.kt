package com.lordedex.api.impl.networking.repository

import com.lordedex.api.utils.error.exception.bluetooth.LockWhileEngineRunningException
import com.lordedex.api.impl.events.firebase.vehicle.SingleVehicleFirebaseObserver
import com.lordedex.api.impl.responses.Door
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.utils.distanceTo
import com.lordedex.api.impl.utils.runOnUiThread
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.VehicleManagerError
import com.lordedex.api.utils.ClockProvider
import com.lordedex.api.utils.error.errorcode.BleErrorCode
import java.util.Date

/**
 * [VehicleRepository.lockVehicle] error callback to handle calling the [VehicleRepository.fallbackHandler].
 *
 * Unless the BLE lock failed with a [LockWhileEngineRunningException] or with
 * [BleErrorCode.END_RENTAL_WITH_DOORS_OPEN], the SMS fallback analytics are sent and the vehicle is locked through the
 * fallback handler. Otherwise, the error is forwarded to [onError].
 */
internal class LockVehicleErrorCallback(
        private val repository: VehicleRepository,
        private val vehicle: Vehicle,
        private val onError: (Error) -> Unit,
        private val onComplete: () -> Unit
) : (Error) -> Unit {
    /**
     * If the [bleError] is eligible for the fallback, locks the vehicle through the fallback handler and calls
     * [onComplete] once the doors are reported locked after the request. Otherwise, it calls [onError].
     */
    override fun invoke(bleError: Error) {
        val errorCode = bleError.errorCode
        val lockException = bleError.throwable
        val endRentalWhileLockOut = errorCode == BleErrorCode.END_RENTAL_WITH_DOORS_OPEN.code
        val isBeingDriven = lockException is LockWhileEngineRunningException

        // Only errors that are neither a lock while driving nor an end-rental-with-doors-open go
        // to the fallback. Those two reach onError with no fallback error.
        if(!isBeingDriven && !endRentalWhileLockOut) {
            val rentalVehicle = repository.lordedexImpl.getRental()?.vehicle
            // Null when there is no active rental, so the analytics then get a null distance.
            val distance = rentalVehicle?.let { repository.lordedexImpl.getLatLng().distanceTo(it.getLatlng()) }
            repository.analyticsHandler.sendSMSFallbackAnalytics(repository.lordedexImpl.getLoggedInCustomer(),
                    repository.lordedexImpl.rentalCache.get(), distance?.toFloat())

            // Captured before the fallback request so only door updates stamped after it count. An
            // older LOCKED status is ignored.
            val time = Date(ClockProvider.kronosClock.getCurrentTimeMs())
            // Wraps the fallback error together with the original BLE error so the caller sees
            // both failures.
            val newOnError: (Error) -> Unit = { fallbackError: Error ->
                runOnUiThread { onError(Error(VehicleManagerError(Error(bleError.throwable), fallbackError))) }
            }
            val newOnComplete: () -> Unit = {
                var listener: Observable? = null
                listener = SingleVehicleFirebaseObserver.observeVehicleDoorStatus(vehicle.id) { doorStatus, lastUpdated ->
                    if (lastUpdated.after(time) && doorStatus == Door.DoorStatus.LOCKED) {
                        runOnUiThread(onComplete)
                        // Disposed after the first qualifying update, so onComplete runs at most
                        // once. Until then the observer stays active.
                        listener?.dispose()
                    }
                }
            }

            repository.fallbackHandler.lock(repository.lordedexImpl, vehicle, newOnError, newOnComplete)

        } else
            runOnUiThread { onError(Error(VehicleManagerError(Error(bleError.throwable), null))) }
    }
}
