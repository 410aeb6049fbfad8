// Stand-in for Play services' LocationResult (play-services-location): the fixes of one update,
// oldest first.
package com.google.android.gms.location

import android.location.Location

class LocationResult private constructor(val locations: List<Location>) {
    /** The newest fix, or null when there is none. */
    val lastLocation: Location?
        get() = locations.lastOrNull()

    companion object {
        fun create(locations: List<Location>): LocationResult = LocationResult(locations.toList())
    }
}
