/*
 * Builds a FirebaseObservable on the door node of one vehicle. It forwards the door status and the
 * lastUpdated value, converted to a Date, to an optional callback.
 */
package com.lordedex.api.impl.events.firebase.vehicle

import com.lordedex.api.impl.convertToDateTime
import com.lordedex.api.impl.events.firebase.FirebaseObservable
import com.lordedex.api.impl.responses.Door
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.interfaces.Error
import java.util.Date

internal object SingleVehicleFirebaseObserver {
    fun observeVehicleDoorStatus(
        vehicleId: Long,
        onError: ((Error) -> Unit)? = null,
        update: ((Door.DoorStatus, Date) -> Unit)? = null
    ): FirebaseObservable<Door> {
        val rootFirebasePath = FirebaseUtil.rootFirebasePath
        val vehicleFirebasePath = String.format(FirebaseUtil.vehicleFirebasePath, vehicleId)
        // The door data sits one level below the vehicle's path, which is formatted with
        // vehicleId.
        val subPathPath = "$vehicleFirebasePath/door"
        // When onError is null, an empty handler is passed, so errors are ignored.
        return FirebaseObservable(rootFirebasePath, subPathPath, Door::class.java, {
            val notNull = it.value
            // All four checks must pass before update runs, which is what makes the !! below hold.
            // Any other change is dropped without notice.
            if (notNull != null && notNull.doorStatus != null && notNull.lastUpdated != null && update != null) {
                update(
                    notNull.doorStatus!!,
                    notNull.lastUpdated!!.convertToDateTime()
                )
            }
        }, `catch` = onError ?: {})
    }
}
