/*
 * Holds the device location for the process. It starts fused-location updates once, stores each
 * fix in latLng and the LocationCache, sends one launch-location analytics event, and fans each
 * fix out to queued LocationObservables. startLocation must run before addObservable; until then
 * new observers only receive a LOCATION_LISTENER_NOT_STARTED error. In private mode the configured
 * dummy location replaces device updates. All state lives in this object's mutable fields, and
 * internal setters let tests swap in the permission checker, location client and companion.
 */
package com.lordedex.api.impl.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.impl.observables.LocationObservable
import com.lordedex.api.impl.utils.permission.PermissionChecker
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.offline.objectcache.LocationCache
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException

import java.util.concurrent.ConcurrentLinkedQueue

object LocationUtil {
    private const val LOCATION_INTERVAL: Long = 1000
    private const val SMALLEST_DISPLACEMENT: Float = 5f
    private const val LOCATION_TIMEOUT: Long = 5000

    /**
     * The concurrent queue has weakly consistent iteration, so observers can be added or removed
     * while an update loops over them without a ConcurrentModificationException.
     */
    internal var locationObservables = ConcurrentLinkedQueue<LocationObservable>()
        private set
    /**
     * (0,0) counts as "no fix yet" under hasLocation, so this starting value means the location is
     * unknown.
     */
    var latLng = LatLng(0.0, 0.0)
        private set
    private var locationCache: LocationCache? = null
    private var locationListenerStarted = false
    /**
     * This flag is cleared by the first location update. It gates both the launch analytics event
     * and the delayed replay from the cache in addObservable.
     */
    private var firstLaunch = true

    @SuppressLint("StaticFieldLeak")
    private var permissionChecker: PermissionChecker? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null

    private var lordedexCompanion: Lordedex.Companion = Lordedex.Companion

    /**
     * Asks for high-accuracy fixes about every 1000 ms, but only after the device has moved at
     * least 5 m.
     */
    private fun getLocationRequest(): LocationRequest = LocationRequest().apply {
        interval = LOCATION_INTERVAL
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        smallestDisplacement = SMALLEST_DISPLACEMENT
    }

    private fun sendLaunchLocation(latLng: LatLng) {
        // Sets flag to false so it does not further trigger during session
        firstLaunch = false

        // Sends a launch location analytic event
        val analyticsData = AnalyticsData().apply {
            // The event is still sent when location collection is disabled, just without the lat
            // and lng entries.
            if (Lordedex.getInstance().settings.enableLocationCollection) {
                addEntry("lat", latLng.latitude)
                addEntry("lng", latLng.longitude)
            }
        }
        lordedexCompanion.sendAnalytics("", "app_launch_user_location", analyticsData, null)
    }

    /**
     * The order matters: the new value is stored and cached first, so the launch event and the
     * observers all see the fresh latLng.
     */
    internal fun sendLocationUpdates(latLng: LatLng) {
        LocationUtil.latLng = latLng
        locationCache?.set(latLng)

        if (firstLaunch)  {
            sendLaunchLocation(LocationUtil.latLng)
        }

        locationObservables.forEach { it.onLocationChange(latLng) }
    }

    /**
     * This resets only the flags and the location; observers stay queued until clearList is
     * called.
     */
    internal fun resetStateForTesting() {
        latLng = LatLng(0.0, 0.0)
        locationListenerStarted = false
        firstLaunch = true
    }

    internal fun setFusedLocationProviderClient(fusedLocationProviderClient: FusedLocationProviderClient?) {
        fusedLocationClient = fusedLocationProviderClient
    }

    internal fun setLocationListenerStarted(started: Boolean) {
        locationListenerStarted = started
    }

    internal fun setPermissionChecker(newPermissionChecker: PermissionChecker?) {
        permissionChecker = newPermissionChecker
    }

    internal fun setLordedexCompanionForTesting(companion: Lordedex.Companion) {
        lordedexCompanion = companion
    }

    /** Orchestrates requests to get the lat and long of user device **/

    @Throws(SdkException::class)
    fun startLocation(context: Context) {
        // If in private mode, we bypass all device location fetch and send a predefined location object instead
        if (lordedexCompanion.getInstance().settings.privateMode) {
            // The flag is set before the checks below. If they throw, the dummy location has
            // already been stored and addObservable will accept observers.
            locationListenerStarted = true
            sendLocationUpdates(lordedexCompanion.getInstance().settings.dummyLatLng)

            // Check for Location permission and Location providers (gps / network) are available
            if (!checkLocationPermission(context)) {
                throw SdkException(SdkErrorCode.LOCATION_PERMISSION_MISSING)
            }
            if (!isGpsEnabled(context) && !isNetworkEnabled(context)) {
                throw SdkException(SdkErrorCode.LOCATION_PROVIDER_UNAVAILABLE)
            }
            return
        }

        // If start location has already been called, don't attempt to perform startLocation every time
        if (locationListenerStarted) {
            return
        }

        // Check for Location permission and Location providers are available
        if (!checkLocationPermission(context)) {
            throw SdkException(SdkErrorCode.LOCATION_PERMISSION_MISSING)
        }
        if (!(isGpsEnabled(context) || isNetworkEnabled(context))) {
            throw SdkException(SdkErrorCode.LOCATION_PROVIDER_UNAVAILABLE)
        }

        // The flag is set before the client is created, so any later call returns early at the
        // guard above and updates are never requested twice.
        locationListenerStarted = true
        // Get a FusedLocationProviderClient, which interfaces with device location services and
        // receive location updates
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        }

        // Initialize and get location from the LocationCache
        if (locationCache == null) {
            locationCache = LocationCache(context)
        }

        fusedLocationClient?.requestLocationUpdates(
            getLocationRequest(), object : LocationCallback() {
                // Forwards each new device location to the observers
                override fun onLocationResult(locationResult: LocationResult) {
                    // Results without a last location are skipped.
                    locationResult.lastLocation?.let { sendLocationUpdates(it.toLatLng()) }
                }
            }, null
        )
    }

    /**
     * The observable is returned even on the error path, but it is then not queued and receives no
     * updates.
     */
    fun addObservable(
        `catch`: (Error) -> Unit,
        update: (LocationObservable, LatLng) -> Unit
    ): LocationObservable {

        // Generate an object that will wrap our update for the caller
        val locationObservable = LocationObservable(`catch`, update)

        if (!locationListenerStarted) {
            `catch`.invoke(Error(SdkException(SdkErrorCode.LOCATION_LISTENER_NOT_STARTED)))
        } else {
            locationObservables.add(locationObservable)

            // A known location is delivered at once, so a new observer does not wait for the next
            // fix.
            if (latLng.hasLocation()) {
                update.invoke(locationObservable, latLng)
            }

            // If this is the first item in the queue then give LocationCache some time to process a
            // request to get last cached location. Once the time elapses notify all observers waiting
            // on the locationCache if any.
            if (locationObservables.size == 1) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    // The cache is read only after the 5000 ms timeout, and it is replayed to
                    // every observer queued by then only while no real fix has arrived.
                    locationCache?.get()?.let {
                        if (firstLaunch) runOnUiThread {
                            locationObservables.forEach { locationObservable ->
                                locationObservable.onLocationChange(it)
                            }
                        }
                    }
                }, LOCATION_TIMEOUT)
            }
        }
        return locationObservable
    }

    /**
     * The first caller's context builds a PermissionChecker that is reused afterwards. Only fine
     * location permission counts.
     */
    fun checkLocationPermission(context: Context): Boolean {
        if (permissionChecker == null) {
            permissionChecker = PermissionChecker(context)
        }

        return permissionChecker?.checkPermission(
            Manifest.permission.ACCESS_FINE_LOCATION
        ) ?: false
    }

    internal fun clearList() {
        locationObservables.clear()
    }

    /**
     * Returns language and country joined by a dash, e.g. "en-US". On API 24 and up it uses the
     * first entry of the locale list. An empty country gives "en-".
     */
    fun getLocaleString(): String {
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            Resources.getSystem().configuration.locale
        }
        return "${locale.language}-${locale.country}"
    }

    fun getRoundedLatLng(): LatLng {
        return latLng.getRoundedLatLng()
    }

    fun isGpsEnabled(context: Context): Boolean = (context
        .getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .isProviderEnabled(LocationManager.GPS_PROVIDER)

    /**
     * Either this provider or GPS being enabled is enough for startLocation to proceed.
     */
    internal fun isNetworkEnabled(context: Context): Boolean = (context
        .getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    /**
     * Removing an observable that is not queued has no effect.
     */
    fun removeObservable(observable: LocationObservable) {
        locationObservables.remove(observable)
    }

    /**
     * Null maps to (0,0), which hasLocation treats as unknown.
     */
    internal fun setLocation(latLng: LatLng?) {
        this.latLng = latLng ?: LatLng(0.0, 0.0)
    }
}
