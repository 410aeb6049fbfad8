/*
 * Keeps one vehicle callback on the shared VehicleFirebaseObservable for a list of service ids,
 * and re-adds it only when the ids change; each instance joins MutableFirebaseObservables when
 * built and leaves it in dispose.
 */
package com.lordedex.api.impl.events.firebase

internal class MutableVehicleFirebaseObservable(
    serviceIds: List<Long>,
    private val vehicleObservableCallback: VehicleObservableCallbacks
) : MutableFirebaseObservable {
    /**
     * Holds the ids last registered; once it is cleared, any non-empty list differs in size and
     * forces re-registration.
     */
    private var lastServiceIds: ArrayList<Long>

    init {
        lastServiceIds = arrayListOf(*serviceIds.toTypedArray())
        VehicleFirebaseObservable.addCallback(serviceIds, vehicleObservableCallback)
        MutableFirebaseObservables.add(this)
    }

    override fun recreateObservable(o: Any?) {
        recreateObservable(o as List<Long>)
    }

    fun clearLastServiceIds() {
        lastServiceIds.clear()
    }

    fun recreateObservable(serviceIds: List<Long>) {
        // Re-register the callback only when the set of service ids has changed
        var shouldClear = lastServiceIds.size == serviceIds.size
        // Example: [1, 2] followed by [2, 1] counts as unchanged, while [1, 2] followed by [1, 3]
        // re-registers.
        loop@ for (lastServiceId in lastServiceIds) {
            if (!serviceIds.contains(lastServiceId)) {
                shouldClear = false
                break@loop
            }
        }
        if (!shouldClear) {
            lastServiceIds = arrayListOf(*serviceIds.toTypedArray())
            VehicleFirebaseObservable.apply {
                removeCallback(vehicleObservableCallback)
                dispose()
                addCallback(serviceIds, vehicleObservableCallback)
            }
        }
    }

    override fun recreateObservable() {}

    /**
     * Detaches only this callback; the shared observable is not disposed here.
     */
    override fun dispose() {
        MutableFirebaseObservables.remove(this)
        VehicleFirebaseObservable.removeCallback(vehicleObservableCallback)
    }
}
