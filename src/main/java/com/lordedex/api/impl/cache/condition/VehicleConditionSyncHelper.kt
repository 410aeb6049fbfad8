/*
 * Keeps cached vehicle condition data in step with the current rental, and retries syncing it
 * whenever the network reports a connection. initialize must supply the repository before
 * observeUpdates, because every repository call is null-safe and is skipped without it.
 * observeUpdates subscribes to rental changes. An active rental with a vehicle triggers a
 * condition fetch and makes sure a network listener exists, while a completed or cancelled rental
 * clears that rental's cache and drops the listener. dispose ends both subscriptions and clears
 * all cached conditions.
 */
package com.lordedex.api.impl.cache.condition

import com.lordedex.api.impl.networking.repository.VehicleRepository
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.offline.NetworkObservable
import com.lordedex.api.offline.NetworkObservablesManager
import timber.log.Timber

internal object VehicleConditionSyncHelper {

    private var isVehicleConditionsFetched: Boolean = false
    private var vehicleRepository: VehicleRepository? = null
    private var rentalObservable: Observable? = null
    private var networkObservable: Observable? = null

    internal fun initialize(vehicleRepository: VehicleRepository) {
        this.vehicleRepository = vehicleRepository
        Timber.d("VehicleConditionSyncHelper: vehicle repository set")
    }

    internal fun observeUpdates() {
        try {
            rentalObservable?.dispose()
            rentalObservable = Lordedex.getInstance().observeRental(
                onError = {},
                onSuccess = { rental ->
                    val vehicleId = rental?.vehicle?.id
                    if (rental?.isCompleted == false && rental.isCancelled == false && vehicleId != null) {
                        // The flag turns true only when the fetch completes, and resets when the
                        // rental ends or dispose runs, so rental updates that arrive before
                        // completion can start another fetch.
                        if (!isVehicleConditionsFetched) {
                            vehicleRepository?.fetchVehicleConditionData(
                                vehicleId,
                                complete = {
                                    isVehicleConditionsFetched = true
                                }
                            )
                        }

                        if (networkObservable == null) {
                            addNetworkObservable { attemptVehicleConditionSync() }
                        }
                    }

                    if (rental?.isCompleted == true || rental?.isCancelled == true) {
                        vehicleRepository?.clearConditionsCacheForRental(rental.id)
                        isVehicleConditionsFetched = false
                        networkObservable?.dispose()
                        networkObservable = null
                    }
                }
            )

            // Registers the listener even when no rental is active, so connectivity-triggered
            // syncs begin as soon as observing starts.
            if (networkObservable == null) {
                addNetworkObservable { attemptVehicleConditionSync() }
            }
        } catch (e: Exception) {
            Timber.d(e.toString())
        }
    }

    fun dispose() {
        vehicleRepository?.clearAllVehicleConditionsCache()
        isVehicleConditionsFetched = false
        rentalObservable?.dispose()
        networkObservable?.dispose()
        networkObservable = null
    }

    private fun addNetworkObservable(onNetworkAvailable: () -> Unit): NetworkObservable {
        val prevNetworkObservable = NetworkObservablesManager.addObservable { connected ->
            if (connected) {
                onNetworkAvailable()
            }
        }
        // Disposes any earlier listener before storing the new one, so only one network
        // subscription stays referenced.
        networkObservable?.dispose()
        networkObservable = prevNetworkObservable
        return prevNetworkObservable
    }

    internal fun attemptVehicleConditionSync(syncDelay: Long = 1000) {
        vehicleRepository?.syncVehicleConditions(syncDelay = syncDelay)
    }

}
