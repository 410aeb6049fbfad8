// Stand-in for Play services' Geofence (play-services-location): a circular area and the
// transitions of interest in it.
package com.google.android.gms.location

/**
 * Here Geofence is a class with public properties and a private constructor, whereas in the SDK
 * Geofence is an interface whose instances come from Geofence.Builder.
 */
class Geofence private constructor(
    val requestId: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Float,
    val transitionTypes: Int,
    val expirationDuration: Long
) {
    class Builder {
        private var requestId: String? = null
        private var latitude = 0.0
        private var longitude = 0.0
        private var radius = 0f
        private var transitionTypes = 0
        private var expirationDuration = NEVER_EXPIRE

        fun setRequestId(requestId: String) = apply { this.requestId = requestId }
        fun setTransitionTypes(transitionTypes: Int) = apply { this.transitionTypes = transitionTypes }
        fun setExpirationDuration(durationMillis: Long) = apply { this.expirationDuration = durationMillis }
        fun setCircularRegion(latitude: Double, longitude: Double, radius: Float) = apply {
            this.latitude = latitude
            this.longitude = longitude
            this.radius = radius
        }

        fun build(): Geofence {
            val id = requireNotNull(requestId) { "Request ID not set." }
            require(transitionTypes != 0) { "Transitions types not set." }
            require(radius > 0f) { "Invalid radius: $radius" }
            return Geofence(id, latitude, longitude, radius, transitionTypes, expirationDuration)
        }
    }

    companion object {
        const val GEOFENCE_TRANSITION_ENTER = 1
        const val NEVER_EXPIRE = -1L

        /** A geofence known only by its id, as a transition event names it. */
        internal fun fromRequestId(requestId: String) = Geofence(requestId, 0.0, 0.0, 0f, 0, NEVER_EXPIRE)
    }
}
