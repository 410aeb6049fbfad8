// Stand-in for Play services' GeofencingEvent (play-services-location): the transition that the
// stand-in GeofencingClient put into the intent it sent.
package com.google.android.gms.location

import android.content.Intent

class GeofencingEvent private constructor(
    val errorCode: Int,
    val geofenceTransition: Int,
    val triggeringGeofences: List<Geofence>
) {
    fun hasError(): Boolean = errorCode != NO_ERROR

    companion object {
        internal const val EXTRA_ERROR_CODE = "com.google.android.location.intent.extra.error_code"
        internal const val EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition"
        internal const val EXTRA_REQUEST_IDS = "com.google.android.location.intent.extra.geofence_list"
        private const val NO_ERROR = -1

        /** Null when the intent carries no geofencing data. */
        fun fromIntent(intent: Intent): GeofencingEvent? {
            val errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR)
            val transition = intent.getIntExtra(EXTRA_TRANSITION, -1)
            val requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS)
            if (errorCode == NO_ERROR && (transition == -1 || requestIds == null)) return null
            return GeofencingEvent(errorCode, transition, requestIds.orEmpty().map { Geofence.fromRequestId(it) })
        }
    }
}
