// Stand-in for Play services' LocationServices (play-services-location): the entry point to the
// location and geofencing clients.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient(context.applicationContext ?: context)

    fun getGeofencingClient(context: Context): GeofencingClient =
        GeofencingClient(context.applicationContext ?: context)
}
