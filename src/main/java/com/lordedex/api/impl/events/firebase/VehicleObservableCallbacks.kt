/*
 * Filters vehicle events by the configured service type and forwards the matching ones to the
 * stored callbacks. Callers pass the current service ids with each vehicle or list. Single-vehicle
 * events share one type check, and list events are filtered as a whole.
 */
package com.lordedex.api.impl.events.firebase

import android.os.Handler
import android.os.Looper
import com.lordedex.api.impl.responses.Vehicle

data class VehicleObservableCallbacks(
    val serviceType: Vehicle.ServiceType,
    val catch: (com.lordedex.api.interfaces.Error) -> Unit,
    val vehiclesUpdatedCallback: (List<Vehicle>) -> Unit,
    val vehicleUpdatedCallback: (Vehicle) -> Unit,
    val availableCallback: (Vehicle) -> Unit,
    val unavailableCallback: (Vehicle) -> Unit,
    val positionChangedCallback: (Vehicle) -> Unit,
    val vehicleLoadThreshold: Double
) {
    val handler = Handler(Looper.getMainLooper())

    /**
     * Each single-vehicle lambda binds one stored callback to the shared type check.
     */
    val vehicleUpdated = { serviceIds: List<Long>, vehicle: Vehicle -> checkVehicleTypeAndInvokeCallback(serviceIds, vehicle, vehicleUpdatedCallback) }

    val available = { serviceIds: List<Long>, vehicle: Vehicle -> checkVehicleTypeAndInvokeCallback(serviceIds, vehicle, availableCallback) }

    val unavailable = { serviceIds: List<Long>, vehicle: Vehicle -> checkVehicleTypeAndInvokeCallback(serviceIds, vehicle, unavailableCallback) }

    val positionChanged = { serviceIds: List<Long>, vehicle: Vehicle -> checkVehicleTypeAndInvokeCallback(serviceIds, vehicle, positionChangedCallback) }

    // Passes on every vehicle for ANY, otherwise only those offering the requested service type.
    val vehiclesUpdated = { serviceIds: List<Long>, vehicleList: List<Vehicle> ->
        if (serviceType == Vehicle.ServiceType.ANY) {
            vehiclesUpdatedCallback.invoke(vehicleList)
        } else {
            vehiclesUpdatedCallback.invoke(vehicleList.filter { vehicle -> vehicle.hasServiceType(serviceIds, serviceType) })
        }
    }

    /**
     * Drops the event silently when hasServiceType rejects it. There is no ANY shortcut here,
     * unlike vehiclesUpdated, so the result for ANY depends on hasServiceType.
     */
    private fun checkVehicleTypeAndInvokeCallback(hashCodes: List<Long>, vehicle: Vehicle, callback: (Vehicle) -> Unit) {
        if (vehicle.hasServiceType(hashCodes, serviceType)) {
            callback.invoke(vehicle)
        }
    }
}
