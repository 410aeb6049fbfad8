// Stand-in for Play services' LocationCallback (play-services-location): receives location updates.
package com.google.android.gms.location

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}
