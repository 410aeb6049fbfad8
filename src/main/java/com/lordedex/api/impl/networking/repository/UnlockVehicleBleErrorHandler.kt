/*
 * Builds the error callback for a BLE unlock. The callback logs the BLE error, sends SMS-fallback
 * analytics with the distance to the rental's vehicle, and then asks the fallback handler to
 * unlock. If the fallback fails, catch receives that failure on the UI thread, wrapped together
 * with the original BLE throwable. If the fallback succeeds, a Firebase door-status watch starts,
 * and completion waits for a qualifying update from it.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.events.firebase.vehicle.SingleVehicleFirebaseObserver
import com.lordedex.api.impl.responses.Door
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.utils.distanceTo
import com.lordedex.api.impl.utils.runOnUiThread
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.VehicleManagerError
import com.lordedex.api.utils.ClockProvider
import timber.log.Timber
import java.util.Date

// On a BLE failure, falls back to the SMS unlock and completes once the door reports unlocked.
internal fun unlockVehicleBleErrorHandler(
    sut: VehicleRepository,
    isInstantRental: Boolean,
    vehicle: Vehicle,
    catch: (Error) -> Unit,
    complete: () -> Unit
): (Error) -> Unit = { bleError ->
    Timber.e(bleError.throwable, "BLE Error ${bleError.errorCode}")
    val rental = sut.lordedexImpl.getRental()
    val distanceToVehicle = rental?.vehicle?.let {
        // The distance is null when there is no rental or the rental has no vehicle.
        sut.lordedexImpl.getLatLng().distanceTo(it.getLatlng())
    }
    sut.analyticsHandler.sendSMSFallbackAnalytics(
        sut.lordedexImpl.getLoggedInCustomer(),
        sut.lordedexImpl.rentalCache.get(),
        distanceToVehicle?.toFloat()
    )
    val requestDate = Date(ClockProvider.kronosClock.getCurrentTimeMs())
    sut.fallbackHandler.unlock(
        sut.lordedexImpl,
        isInstantRental,
        vehicle, { fallbackError ->
            runOnUiThread {
                catch(
                    Error(
                        VehicleManagerError(
                            Error(bleError.throwable),
                            fallbackError
                        )
                    )
                )
            }
        }, {
            // Declared before it is assigned so the listener lambda can dispose of its own
            // subscription.
            var doorStatusObservable: Observable? = null
            // Updates timestamped at or before requestDate are ignored, so an unlocked state from
            // before this request cannot trigger completion.
            doorStatusObservable = SingleVehicleFirebaseObserver.observeVehicleDoorStatus(
                vehicle.id) { doorStatus, lastUpdated ->
                    if (lastUpdated.after(requestDate) && doorStatus == Door.DoorStatus.UNLOCKED) {
                        runOnUiThread {
                            complete()
                        }
                        // Disposing after the first qualifying update stops further calls to
                        // complete.
                        doorStatusObservable?.dispose()
                    }
                }
        })
}
