/*
 * Holds one VehicleMarkerTypeObservable and replaces it with a new one when the vehicle id
 * changes; the instance joins MutableFirebaseObservables when built and leaves it in dispose.
 */
package com.lordedex.api.impl.events.firebase

import com.lordedex.api.impl.responses.VehicleMarkerType
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable

internal class MutableVehicleMarkerFirebaseObservable(
    vehicleId: Long?,
    private val catch: (Error) -> Unit,
    private val update: (VehicleMarkerType?) -> Unit
) : MutableFirebaseObservable {
    private var lastVehicleId: Long?
    private var vehicleMarkerObservable: Observable

    init {
        MutableFirebaseObservables.add(this)
        lastVehicleId = vehicleId
        // A null vehicleId throws here.
        vehicleMarkerObservable = VehicleMarkerTypeObservable(vehicleId!!, catch, update)
    }

    override fun recreateObservable(o: Any?) {
        // Accepts any Number and widens it to Long, so an Int id also works.
        recreateObservable((o as Number).toLong())
    }

    override fun recreateObservable() {
        if (lastVehicleId!= null) {
            // Disposes without building a replacement; the null id makes the next
            // recreateObservable(id) build a new observable for any id.
            lastVehicleId = null
            vehicleMarkerObservable.dispose()
        }
    }


    fun recreateObservable(vehicleId: Long) {
        lastVehicleId?.let {
            if (it == vehicleId) return
        }
        lastVehicleId = vehicleId
        vehicleMarkerObservable.dispose()
        vehicleMarkerObservable = VehicleMarkerTypeObservable(vehicleId, catch, update)
    }


    override fun dispose() {
        MutableFirebaseObservables.remove(this)
        vehicleMarkerObservable.dispose()
    }
}
