/*
 * Exposes geofence data and notifications by delegating to injected collaborators. The list is
 * fetched through the network executor inside an async request. Notification listening and
 * observers are managed by the geofence helper, which holds the state that clearGeofences resets.
 */
package com.lordedex.api.impl.networking.repository

import android.content.Context
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.networking.repository.carsharingservice.CarsharingServiceApiService
import com.lordedex.api.impl.responses.AppNotificationInfo
import com.lordedex.api.impl.responses.Geofence
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.geofence.GeofenceHelper
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Request

internal class GeofencesRepository(
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    private val networkExecutorHelper: NetworkExecutorHelper,
    private val retrofitCalls: RetrofitCalls,
    private val carsharingServiceApiService: CarsharingServiceApiService,
    private val geofenceHelper: GeofenceHelper
) {
    fun getGeofences(`catch`: (Error) -> Unit, complete: (List<Geofence>) -> Unit) : Request {
        return createAsyncRequestFactory.createAsyncRequest(`catch`, complete) {
            networkExecutorHelper.executeCall(retrofitCalls.getGeofences())
        }
    }

    fun observeGeofenceNotifications(
        lordedexImpl: LordedexImpl,
        context: Context,
        `catch`: (Error) -> Unit,
        appNotificationInfo: (AppNotificationInfo) -> Unit
    ): Observable {
        // The service listener starts only when geofence services are available; without them no
        // listener is started, yet an observable is still registered and returned.
        carsharingServiceApiService.geofenceServices?.let { services ->
            geofenceHelper.startGeofenceServiceListener(context, services, lordedexImpl, `catch`)
        }
        return geofenceHelper.addObservable(`catch`, appNotificationInfo)
    }

    fun clearGeofences() {
        // Delegates entirely to the helper; this class keeps no geofence state of its own.
        geofenceHelper.clear()
    }
}
