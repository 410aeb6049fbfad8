/*
 * Background service that receives geofence intents, logs and drops any that report an error, and
 * hands each geofence behind an enter transition to GeofenceHelperImpl by its request id.
 */
package com.lordedex.api.impl.utils

import android.app.IntentService
import android.content.Intent

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.lordedex.api.impl.utils.geofence.GeofenceHelperImpl
import com.lordedex.api.utils.LogUtil

import timber.log.Timber

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Google Location Services
 */
internal class GeofenceTransitionsIntentService :
    IntentService("GeofenceTransitionsIntentService") {

    private fun handleEvent(event: GeofencingEvent) {
        // Exit and dwell transitions are ignored.
        if (event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            event.triggeringGeofences.forEach {
                GeofenceHelperImpl.handleGeofenceTransitionEnter(applicationContext, it.requestId)
            }
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        intent ?: return

        // Intents that carry no geofencing event are skipped silently.
        val event = GeofencingEvent.fromIntent(intent) ?: return

        // Errors go to both Timber and the geofence log under their readable status text, and the
        // event's geofences are not processed.
        if (event.hasError()) {
            val errorMessage = GeofenceStatusCodes.getStatusCodeString(event.errorCode)
            Timber.e("GeofenceTransitionsIntentService $errorMessage")
            LogUtil.geofence(applicationContext, "GeofenceTransitionsIntentService $errorMessage")
            return
        }

        handleEvent(event)
    }
}
