/*
 * Performs vehicle lock and unlock as an HTTP door-status request, gated by the device's distance
 * to the rented vehicle. Both public operations go through lockUnlock, which needs a rental with a
 * vehicle position and id, requires connectivity, fetches settings and compares the lock-button
 * distance with the distance between the device and the vehicle. It then calls updateDoorStatus,
 * records out-of-range analytics and fails, or fails with another error. Only one instance is
 * created, lazily, in getInstance.
 */
package com.lordedex.api.ble.impl

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.ble.interfaces.FallbackHandler
import com.lordedex.api.impl.enums.Vendor
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.utils.distanceTo
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.api.utils.error.exception.offline.OfflineModeException
import com.lordedex.api.utils.error.exception.RestrictedByLocationException
import com.lordedex.hardwaresdk.core.enums.Operation
import timber.log.Timber

/**
 * The private constructor means instances come only from getInstance.
 */
open class FallbackHandlerImpl private constructor(
    private val analyticsHandler: AnalyticsHandler
) : FallbackHandler {

    override fun lock(
        lordedex: Lordedex,
        vehicle: Vehicle,
        onError: (error: Error) -> Unit,
        complete: () -> Unit
    ) {
        lockUnlock(lordedex, onError, complete, vehicle, Operation.LOCK)
    }


    /**
     * The force flag is not passed on, so unlock behaves the same whether or not it is set.
     */
    override fun unlock(
        lordedex: Lordedex,
        force: Boolean,
        vehicle: Vehicle,
        onError: (error: Error) -> Unit,
        complete: () -> Unit
    ) {
        lockUnlock(lordedex, onError, complete, vehicle, Operation.UNLOCK)
    }

    private fun lockUnlock(
        lordedex: Lordedex,
        onError: (error: Error) -> Unit,
        complete: () -> Unit,
        vehicle: Vehicle,
        operation: Operation
    ) {
        // The position and id come from the current rental, not from the vehicle argument. The
        // vehicle argument is used only for its hardware vendor.
        val curLatLng = lordedex.getRental()?.vehicle?.getLatlng()
        val vehicleId = lordedex.getRental()?.vehicle?.id
        if (curLatLng == null || vehicleId == null) {
            onError.invoke(Error(SdkException("latLng or vehicle or rental is null", SdkErrorCode.OBJECT_NOT_VALID)))
            return
        }
        // When offline, the call fails at once with OfflineModeException and no settings request
        // is made.
        if (NetworkAdapter.isOnline()) {
            lordedex.getSettings({
                Timber.d("Failed to retrieve settings")
                onError.invoke(it)
            }, { settings ->
                val lockButtonDistance = settings.lockButtonDistanceMeters
                // Selralin hardware may have the HTTP fallback switched off in the settings
                val disableForSelralin = vehicle.hardwareVendor == Vendor.SELRALIN && settings.disableFallbackForSelralinHardware
                // Branch order matters. An in-range Selralin vehicle with fallback disabled skips
                // both distance branches and lands in else.
                when {
                    // A missing distance setting fails the operation rather than skipping the
                    // range check.
                    lockButtonDistance == null -> {
                        Timber.d("Cannot calculate the distance for $operation")
                        onError.invoke(Error(SdkException(SdkErrorCode.LOCK_BUTTON_DISTANCE_NULL)))
                    }
                    // Example: with a limit of 50 m, a non-Selralin vehicle 30 m away goes to
                    // HTTP. At exactly 50 m it still qualifies because the comparison is >=.
                    lockButtonDistance >= lordedex.getLatLng().distanceTo(curLatLng) && !disableForSelralin -> {
                        updateDoorStatus(lordedex, operation, onError, complete)
                    }
                    // An out-of-range request fails whatever the vendor. Before failing, it sends
                    // analytics with the customer id, the cached rental and the distance as a
                    // Float.
                    lockButtonDistance < lordedex.getLatLng().distanceTo(curLatLng) -> {
                        Timber.d("Need to move closer $operation")
                        val distance = lordedex.getLatLng().distanceTo(curLatLng)
                        analyticsHandler.sendOutOfRangeErrorAnalytics(
                            operation.value,
                            lordedex.getLoggedInCustomer()?.id,
                            lordedex.getRentalCache().get(),
                            distance.toFloat()
                        )
                        onError.invoke(
                            Error(
                                RestrictedByLocationException(
                                    operation
                                )
                            )
                        )
                    }
                    else -> {
                        onError.invoke(Error(SdkException(SdkErrorCode.SMS_FALLBACK_DISABLED)))
                    }
                }
            })
        } else {
            Timber.d("calling unlocking in offline mode")
            onError.invoke(Error(OfflineModeException(operation.value)))
        }
    }

    /**
     * Re-reads the vehicle id from the current rental and sends it as a string with the operation
     * to Carsharing. A Carsharing failure goes to onError and a success goes to complete.
     */
    private fun updateDoorStatus(
        lordedex: Lordedex,
        operation: Operation,
        onError: (error: Error) -> Unit,
        complete: () -> Unit
    ) {
        Timber.d("$operation via http")
        val vehicleId = lordedex.getRental()?.vehicle?.id
        if (vehicleId == null) {
            Timber.d("$operation : id or vehicle or rental is null")
            onError.invoke(Error(SdkException("id or vehicle or rental is null", SdkErrorCode.OBJECT_NOT_VALID)))
            return
        }

        Timber.d("$operation vehicleId: $vehicleId")
        // The Carsharing callbacks only log before relaying, so the caller still gets the original
        // Error object.
        Carsharing.getInstance().updateDoorStatus(vehicleId.toString(), operation, {
            Timber.d("$operation FAILED cause: ${it.throwable.message}")
            onError.invoke(it)
        }, {
            Timber.d("$operation complete")
            complete.invoke()
        })
    }


    companion object {
        /**
         * Holds the shared instance; it stays uninitialised until the first getInstance call.
         */
        private lateinit var INSTANCE: FallbackHandler

        /**
         * Every call takes the class lock, so only the first call creates the instance. The
         * analyticsHandler from that first call is kept, and arguments from later calls are
         * ignored.
         */
        fun getInstance(analyticsHandler: AnalyticsHandler): FallbackHandler {
            synchronized(FallbackHandlerImpl::class.java) {
                if (!::INSTANCE.isInitialized) {
                    INSTANCE = FallbackHandlerImpl(analyticsHandler)
                }
            }
            return INSTANCE
        }

    }
}
