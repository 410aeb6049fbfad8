// Stand-in for Play services' GeofencingClient (play-services-location, which needs the Play
// services app this host lacks): it follows the device location through the framework's
// LocationManager and, when a fix lies inside a watched geofence that it was not inside before,
// sends the geofence's PendingIntent with the enter transition and the geofence's request id.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.tasks.Task

class GeofencingClient internal constructor(private val context: Context) {

    private class Watched(val geofence: Geofence, val pendingIntent: PendingIntent, val addedAt: Long, var inside: Boolean?)

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val watched = mutableListOf<Watched>()
    private val listener = LocationListener { location -> onLocation(location) }
    private var listening = false

    @SuppressLint("MissingPermission")
    fun addGeofences(request: GeofencingRequest, pendingIntent: PendingIntent): Task<Void> {
        val now = SystemClock.elapsedRealtime()
        request.geofences.forEach { geofence ->
            watched.removeAll { it.geofence.requestId == geofence.requestId }
            // With the initial enter trigger the device counts as outside at first, so a first fix
            // inside fires; without it, the first fix only sets where the device is.
            val initialInside = if (request.initialTrigger and GeofencingRequest.INITIAL_TRIGGER_ENTER != 0) false else null
            watched.add(Watched(geofence, pendingIntent, now, initialInside))
        }
        if (!listening) {
            listening = true
            locationManager.getProviders(true).forEach { provider ->
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            }
        }
        locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }?.let { onLocation(it) }
        return Task<Void>().apply { setResult(null) }
    }

    fun removeGeofences(requestIds: List<String>): Task<Void> {
        watched.removeAll { it.geofence.requestId in requestIds }
        if (watched.isEmpty() && listening) {
            listening = false
            locationManager.removeUpdates(listener)
        }
        return Task<Void>().apply { setResult(null) }
    }

    private fun onLocation(location: Location) {
        val now = SystemClock.elapsedRealtime()
        watched.removeAll { it.geofence.expirationDuration >= 0 && now - it.addedAt > it.geofence.expirationDuration }
        watched.forEach { entry ->
            val distance = FloatArray(1)
            Location.distanceBetween(location.latitude, location.longitude, entry.geofence.latitude, entry.geofence.longitude, distance)
            val inside = distance[0] <= entry.geofence.radius
            val wasInside = entry.inside
            entry.inside = inside
            val entered = inside && wasInside == false
            if (entered && entry.geofence.transitionTypes and Geofence.GEOFENCE_TRANSITION_ENTER != 0) {
                val fillIn = Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, arrayListOf(entry.geofence.requestId))
                entry.pendingIntent.send(context, 0, fillIn)
            }
        }
    }
}
