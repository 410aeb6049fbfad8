/*
 * Holds the process-wide Firebase paths and timing limits, loaded from resources by
 * initializeFirebase, and converts raw Firebase values into response models. Conversions go
 * through GsonUtil: the raw map is written to JSON and read back as the target type, then nested
 * parts that need separate handling are filled from the raw map. The auth token lives in shared
 * preferences; authenticateFirebase reads it, so setFirebaseAuthToken must run first.
 * Initialization, authentication and clearing all take the same lock, so none of them overlaps
 * another.
 */
package com.lordedex.api.impl.utils

import android.content.Context
import android.text.TextUtils

import com.lordedex.api.R
import com.lordedex.api.impl.events.firebase.FirebaseManager
import com.lordedex.api.impl.events.firebase.FirebaseManagerImpl
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.VehicleMarkerType
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.models.FirebaseConfiguration

import java.net.URL
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock

internal object FirebaseUtil {

    private const val FIREBASE_TOKEN_PREFERENCE_KEY = "com.lordedex.api.FirebaseToken"
    /**
     * Shared by initializeFirebase, authenticateFirebase and clearToken so that none of them runs
     * while another is in progress.
     */
    private val INITIALIZATION_LOCK = ReentrantLock()

    /**
     * Every path stays an empty string until initializeFirebase has run.
     */
    var vehicleFirebasePath = ""
        private set
    var vehicleIdFirebasePath = ""
        private set
    var rootFirebasePath = ""
        private set
    var rentalFirebasePath = ""
        private set
    var systemStatusFirebasePath = ""
        private set
    var customerFirebasePath = ""
        private set
    var ridesFirebasePath = ""
        private set
    var activePickupRequestFirebasePath = ""
        private set
    var vehicleMarkerTypesToVehicleIdsFirebasePath = ""
        private set
    var vehicleMarkerTypesFirebasePath = ""
        private set
    /**
     * These defaults apply only until initialization replaces them with resource values.
     */
    var vehicleObservableMaxProgressWaitInMilliseconds: Long = 15000
        private set
    var vehicleObservableMaxCacheAgeInMilliseconds: Long = 100000
        private set
    var serviceRegionFirebasePath = ""
        private set

    internal val FIREBASE_MANAGER: FirebaseManager = FirebaseManagerImpl

    private fun createRootFirebasePath(context: Context): String {
        val firebaseConfig = Lordedex.getInstance().getFirebaseConfiguration()

        // A configured non-empty URL wins, and only its path part is kept, without scheme or host;
        // otherwise the root comes from the string resource.
        return if (firebaseConfig != null && !TextUtils.isEmpty(firebaseConfig.firebaseUrl)) {
            URL(firebaseConfig.firebaseUrl).path
        } else {
            context.getString(R.string.root_firebase_path)
        }
    }

    /**
     * Round trip through JSON; since GSON skips fields without the Expose annotation, only exposed
     * fields of the target class are filled.
     */
    private fun <T> getValue(value: Any, valueType: Class<T>): T {
        val stringValue = GsonUtil.GSON.toJson(value)
        return GsonUtil.GSON.fromJson(stringValue, valueType)
    }

    /**
     * Returns null when the input is not a map or has no gpsposition entry.
     */
    private fun getGpsPositionValue(firebaseVehicle: Any): Vehicle.GpsPosition? {
        return (firebaseVehicle as? Map<String, Any>)
            ?.let { it["gpsposition"] }
            ?.let { getValue(it, Vehicle.GpsPosition::class.java) }
    }

    /**
     * A non-map input or a missing services entry gives an empty list.
     */
    private fun getServicesValue(firebaseVehicle: Any): List<Service> {
        return (firebaseVehicle as? Map<String, Any>)
            ?.let { it["services"] }
            ?.let { services ->
                // A non-list value yields an empty list; list entries must be maps
                LinkedList<Service>().apply {
                    (services as? List<Map<String, Any>>)?.forEach {
                        add(getValue(it, Service::class.java))
                    }
                }
            }
            ?: emptyList()
    }

    /**
     * Replaces whatever the generic conversion put into services and gpsPosition with values
     * converted directly from the raw map entries.
     */
    private fun initVehicleValue(firebaseVehicle: Any, vehicle: Vehicle) {
        vehicle.services = getServicesValue(firebaseVehicle).toMutableList()
        vehicle.gpsPosition = getGpsPositionValue(firebaseVehicle)
    }

    fun deserializeVehicle(firebaseVehicle: Any): Vehicle {
        val vehicle = getValue(firebaseVehicle, Vehicle::class.java)
        initVehicleValue(firebaseVehicle, vehicle)
        return vehicle
    }

    fun deserializeRental(firebaseRental: Any): Rental {
        val rental = getValue(firebaseRental, Rental::class.java)
        // The nested fix-up runs only when the converted rental has a vehicle and the raw map also
        // carries a vehicle entry.
        rental.vehicle?.let { vehicle ->
            (firebaseRental as? Map<String, Any>)?.let { it["vehicle"] }?.let {
                initVehicleValue(it, vehicle)
            }
        }
        return rental
    }

    fun deserializeVehicleMarkerType(firebaseVehicleMarker: Any): VehicleMarkerType {
        val vehicleMarkerType =
            getValue(firebaseVehicleMarker, VehicleMarkerType::class.java)
        (firebaseVehicleMarker as? Map<String, Any?>)?.let { vehicleMarkerType.name = it["name"] as String? }
        return vehicleMarkerType
    }

    /**
     * Every suffix and limit is re-read from resources, and only the root path depends on the
     * Firebase configuration.
     */
    private fun initializeFirebasePaths(context: Context) {
        rootFirebasePath = createRootFirebasePath(context)
        vehicleFirebasePath = context.getString(R.string.vehicle_firebase_path_suffix)
        vehicleIdFirebasePath =
            context.getString(R.string.service_vehicle_ids_firebase_path_suffix)
        rentalFirebasePath = context.getString(R.string.rental_firebase_path_suffix)
        systemStatusFirebasePath = context.getString(R.string.system_status_firebase_path_suffix)
        customerFirebasePath = context.getString(R.string.customer_firebase_path_suffix)
        ridesFirebasePath = context.getString(R.string.rides_firebase_path_suffix)
        vehicleMarkerTypesToVehicleIdsFirebasePath = context
            .getString(R.string.vehicle_marker_types__to_vehicle_ids_firebase_path_suffix)
        vehicleMarkerTypesFirebasePath =
            context.getString(R.string.vehicle_marker_types_firebase_path_suffix)
        activePickupRequestFirebasePath =
            context.getString(R.string.active_pickup_request_firebase_path_suffix)
        serviceRegionFirebasePath =
            context.getString(R.string.service_region_firebase_path_suffix)
        vehicleObservableMaxProgressWaitInMilliseconds =
            context.resources.getInteger(R.integer.initial_update_max_progress_wait_in_milliseconds)
                .toLong()
        vehicleObservableMaxCacheAgeInMilliseconds =
            context.resources.getInteger(R.integer.initial_update_max_cache_age_in_milliseconds)
                .toLong()
    }

    /**
     * Paths are refreshed on every call, but the manager is initialized only the first time, while
     * it is not yet initialized.
     */
    fun initializeFirebase(context: Context, firebaseConfiguration: FirebaseConfiguration) {
        synchronized(INITIALIZATION_LOCK) {
            initializeFirebasePaths(context)
            if (FIREBASE_MANAGER.isInitialized.not()) {
                FIREBASE_MANAGER.initialize(context, firebaseConfiguration)
            }
        }
    }

    fun setFirebaseAuthToken(context: Context, firebaseToken: String) {
        MassivSharedPreferences(context).put(FIREBASE_TOKEN_PREFERENCE_KEY, firebaseToken)
    }

    /**
     * Gives an empty string when no token has been stored.
     */
    fun getFirebaseToken(context: Context): String =
        MassivSharedPreferences(context).getString(FIREBASE_TOKEN_PREFERENCE_KEY, "") as String

    fun authenticateFirebase(context: Context) {
        synchronized(INITIALIZATION_LOCK) {
            // If no token was stored, an empty string is passed to authenticate.
            val firebaseToken = getFirebaseToken(context)
            FIREBASE_MANAGER.authenticate(firebaseToken)
        }
    }

    fun clearFirebaseAuthToken(context: Context) {
        MassivSharedPreferences(context).remove(FIREBASE_TOKEN_PREFERENCE_KEY)
    }

    /**
     * Drops the manager's authentication first, then the stored token, both under the lock so that
     * authentication cannot interleave.
     */
    fun clearToken(context: Context) {
        synchronized(INITIALIZATION_LOCK) {
            FIREBASE_MANAGER.removeAuthentication()
            clearFirebaseAuthToken(context)
        }
    }
}
