// Stand-in for Play services' FusedLocationProviderClient (play-services-location, which needs the
// Play services app this host lacks): location updates come from the framework's LocationManager,
// from every enabled provider, at the request's interval and least displacement.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient internal constructor(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        val listener = LocationListener { location -> callback.onLocationResult(LocationResult.create(listOf(location))) }
        listeners[callback] = listener
        locationManager.getProviders(true).forEach { provider ->
            locationManager.requestLocationUpdates(
                provider, request.interval, request.smallestDisplacement, listener, looper ?: Looper.getMainLooper()
            )
        }
        return Task<Void>().apply { setResult(null) }
    }
}
