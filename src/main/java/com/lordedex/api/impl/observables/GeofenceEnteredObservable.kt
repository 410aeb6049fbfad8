package com.lordedex.api.impl.observables

import com.lordedex.api.impl.responses.AppNotificationInfo
import com.lordedex.api.impl.utils.geofence.GeofenceHelperImpl
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable

/**
 * This Observable class is responsible for observing AppNotificationInfo changes and updating
 * the set [update] callback accordingly.
 *
 * @property catch the callback to perform when an error occurs.
 * @property update the callback to perform when an observed geofence entered event occurs.
 */
open class GeofenceEnteredObservable(
    private val `catch`: (Error) -> Unit,
    private val update: (AppNotificationInfo) -> Unit
) : Observable {

    /**
     * This function is responsible for disposing this [GeofenceEnteredObservable] instance's resources.
     */
    override fun dispose() {
        // Removes this instance from GeofenceHelperImpl's observables. The callbacks are kept, so
        // calling onGeofenceEnter directly still works after disposal.
        GeofenceHelperImpl.removeObservable(this)
    }

    /**
     * This function is responsible for updating the observer when an entered event has been observed on
     * the geofence.
     */
    fun onGeofenceEnter(appNotificationInfo: AppNotificationInfo) {
        // Forwards the notification info to update unchanged, on whatever thread the caller uses.
        update.invoke(appNotificationInfo)
    }
}
