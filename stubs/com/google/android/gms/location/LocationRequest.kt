// Stand-in for Play services' LocationRequest (com.google.android.gms:play-services-location, which
// needs the Play services app this host lacks): how often and how precisely location is wanted.
package com.google.android.gms.location

class LocationRequest {
    /** Wanted time between updates, in milliseconds. */
    var interval: Long = 60 * 60 * 1000L
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY
    /** Least movement, in metres, that gives a new update. */
    var smallestDisplacement: Float = 0f

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}
