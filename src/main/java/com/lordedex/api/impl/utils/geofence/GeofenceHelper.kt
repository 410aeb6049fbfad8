/*
 * Declares the geofence operations the SDK uses: registering each service's geofences with the
 * location client, deciding on an entered transition whether to notify, and managing the observers
 * that receive notification infos.
 */
package com.lordedex.api.impl.utils.geofence

import android.content.Context
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.observables.GeofenceEnteredObservable
import com.lordedex.api.impl.responses.AppNotificationInfo
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.interfaces.Error

internal interface GeofenceHelper {
    fun addObservable(
        catch: (Error) -> Unit,
        appNotificationInfo: (AppNotificationInfo) -> Unit
    ): GeofenceEnteredObservable

    fun clear()
    fun handleGeofenceTransitionEnter(context: Context, requestId: String)
    fun removeObservable(enteredObservable: GeofenceEnteredObservable)
    fun resetGeofenceServiceInitialized()
    /**
     * Registers geofences for the given services, fetching them through lordedexImpl first when
     * none are held yet.
     */
    fun startGeofenceServiceListener(
        context: Context,
        services: Set<Service>,
        lordedexImpl: LordedexImpl,
        catch: (Error) -> Unit
    )
}
