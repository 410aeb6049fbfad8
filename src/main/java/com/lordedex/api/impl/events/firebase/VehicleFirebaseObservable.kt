/*
 * Keeps one shared, live set of vehicles for a growing list of service ids and pushes changes to
 * registered callback bundles. addCallback, through create, opens one FirebaseObservable per new
 * service id on its vehicle-id list. Each list update records ids not seen before, and
 * observeVehicles opens a per-vehicle FirebaseObservable whose snapshots are deserialized on
 * desrializeHandler and routed into vehicleUpdated. While initialUpdateInProgress is true,
 * vehicles are only collected into vehicleMap, and sendUpdateIfNecessary decides when to hand over
 * the whole list; after that, single changes fire the available, unavailable and positionChanged
 * callbacks. dispose tears everything down once no callbacks remain.
 */
package com.lordedex.api.impl.events.firebase

import android.os.AsyncTask
import android.os.SystemClock

import com.google.firebase.database.DataSnapshot
import com.google.gson.reflect.TypeToken
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.utils.BackgroundHandler
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.impl.utils.GsonUtil
import com.lordedex.api.interfaces.Observable

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.math.roundToInt

import timber.log.Timber

object VehicleFirebaseObservable : Observable {

    /**
     * Set by dispose so listener callbacks and pending attaches stop touching state; reset clears
     * it again at the end of dispose.
     */
    internal var disposing = false
    /**
     * Counts per-vehicle snapshots seen while the initial load runs, null snapshots included, and
     * is compared against observedVehicleIds.size to judge load progress.
     */
    private var initialVehiclesReceived = 0
    private var numServices = 0
    /**
     * Bumped on every service id list update, not only the first, so it can exceed numServices;
     * the checks compare it with >=.
     */
    internal var numServicesReceived = 0
    private var serviceIds = ArrayList<Long>()
    /**
     * Keyed by vehicle id, and insertion order gives the order of the bulk list; entries come in
     * through the availability, position and service filters, but updateVehicleAvailability later
     * stores whatever availability arrived.
     */
    private val vehicleMap = LinkedHashMap<Long, Vehicle>()
    /**
     * elapsedRealtime of the last change or bulk send; addCallback treats vehicleMap as a valid
     * cache while it is younger than vehicleObservableMaxCacheAgeInMilliseconds.
     */
    private var timeLastUpdatedInMilliseconds = 0L
    private var vehiclesObservables = ConcurrentLinkedQueue<FirebaseObservable<VehicleIdList>>()
    private val vehicleObservables = ConcurrentHashMap<Long, FirebaseObservable<Vehicle>>()
    /**
     * Every vehicle id announced by any service list; it both stops a vehicle from being attached
     * twice and is the denominator of the load threshold.
     */
    internal val observedVehicleIds = LinkedHashSet<Long>()
    /**
     * True at start and set again whenever create adds services; while set, per-vehicle events are
     * buffered instead of being reported one by one.
     */
    private var initialUpdateInProgress = true
    private val vehicleObservableCallbacks = ArrayList<VehicleObservableCallbacks>()
    internal val desrializeHandler = BackgroundHandler("VehicleDeserializer")


    internal class VehicleIdList(val vehicleIds: List<Long>)

    /**
     * Handles a first sighting after the initial load: the vehicle is stored and reported as
     * available only when it is available, positioned and in a watched service, and is dropped
     * silently otherwise.
     */
    private fun addVehicle(vehicle: Vehicle) {
        if (vehicle.isAvailable() == true && hasLatLong(vehicle) && isVehicleInServices(vehicle)) {
            vehicleMap[vehicle.id] = vehicle
            updateLastUpdatedTime()
            for (callbacks in vehicleObservableCallbacks) {
                callbacks.available.invoke(serviceIds, vehicle)
            }
        }
    }

    private fun attachVehicleObservable(vehicleId: Long) {
        if (!disposing) {
            // The path is vehicleFirebasePath formatted with the id, and the snapshot key is
            // parsed back into the Long id passed to vehicleUpdated.
            vehicleObservables[vehicleId] = FirebaseObservable (
                                                    firebaseRootPath = FirebaseUtil.rootFirebasePath,
                                                    pathSuffix        = String.format (FirebaseUtil.vehicleFirebasePath, vehicleId),
                                                    tClass       = Vehicle::class.java,
                                                    update   = { update ->
                                                        if (!disposing) {
                                                            vehicleUpdated (update.key?.toLong(), update.value)
                                                        }

                                                    },
                                                    convert = { dataSnapshot: DataSnapshot, complete: (Vehicle?) -> Unit ->
                                                        desrializeHandler.post(0L) {
                                                            // Deserialization runs on the background handler;
                                                            // complete gets null when the snapshot has no value.
                                                            complete (dataSnapshot.value?.let { vehicleObject -> FirebaseUtil.deserializeVehicle (vehicleObject) })
                                                        }
                                                    }
                                                )
        }
    }

    /**
     * Round-trips the raw snapshot value through Gson JSON to get typed Long ids; a missing value
     * or a disposing object yields an empty list, so the service update still counts as received.
     */
    internal fun createVehicleIdList (dataSnapshot: DataSnapshot): VehicleIdList {
        return if (dataSnapshot.value != null && !disposing) {
                    val vehicleIdsListType = object : TypeToken<List<Long>> () {}.type
                    VehicleIdList (GsonUtil.GSON.fromJson(GsonUtil.GSON.toJson(dataSnapshot.value), vehicleIdsListType))
                } else VehicleIdList (emptyList ())
    }

    /**
     * Single-vehicle notifications are suppressed during the initial load because the bulk
     * vehiclesUpdated send carries that state.
     */
    private fun executeUpdateCallback(vehicle: Vehicle, available: Boolean) {
        if (!initialUpdateInProgress) {
            for (callbacks in vehicleObservableCallbacks) {
                val callback = if (available) {
                    callbacks.available
                } else {
                    callbacks.unavailable
                }
                callback.invoke(serviceIds, vehicle)
            }
        }
    }

    /**
     * Location, latitude and longitude must all be non-null; a vehicle missing any of them is
     * treated as having no position.
     */
    private fun hasLatLong(vehicle: Vehicle): Boolean {
        val gpsPosition = vehicle.gpsPosition
        return gpsPosition?.location != null
                && gpsPosition.latitude != null
                && gpsPosition.longitude != null
    }

    /**
     * Counts every snapshot toward progress, even when the vehicle is filtered out, so filtered
     * vehicles still move the load toward its threshold.
     */
    private fun initialAddVehicle(vehicle: Vehicle) {
        initialVehiclesReceived++
        if (vehicle.isAvailable() == true && hasLatLong(vehicle) && isVehicleInServices(vehicle)) {
            vehicleMap[vehicle.id] = vehicle
        }
    }

    /**
     * True when at least one of the vehicle's services is watched; null or empty services give
     * false.
     */
    private fun isVehicleInServices(vehicle: Vehicle): Boolean {
        return vehicle.services?.firstOrNull { serviceIds.contains(it.id) } != null
    }

    /**
     * Attaching runs off the caller's thread on AsyncTask's default executor, and disposing is
     * checked again for each id, so a dispose in the middle of the loop stops further attaches.
     */
    internal fun observeVehicles(vehicleIds: Set<Long>) {
        AsyncTask.execute {
            for (vehicleId in vehicleIds) {
                if (!disposing) {
                    attachVehicleObservable(vehicleId)
                }
            }
        }
    }

    /**
     * Drops the entry and fires unavailable, except during the initial load.
     */
    private fun removeVehicle(vehicle: Vehicle) {
        vehicleMap.remove(vehicle.id)
        executeUpdateCallback(vehicle, false)
    }

    /**
     * Returns every field to its start state, disposing included, so a later addCallback builds
     * everything again from scratch.
     */
    private fun reset() {
        serviceIds = ArrayList ()
        disposing = false
        vehicleMap.clear()
        timeLastUpdatedInMilliseconds = 0
        vehiclesObservables.clear()
        vehicleObservables.clear()
        observedVehicleIds.clear()
        initialUpdateInProgress = true
        initialVehiclesReceived = 0
        numServices = 0
        numServicesReceived = 0
        vehicleObservableCallbacks.clear()
    }

    internal fun sendUpdateIfNecessary() {
        for (callbacks in vehicleObservableCallbacks) {
            // Example: vehicleLoadThreshold 0.8 with 10 observed ids gives a threshold of 8, so
            // the bulk send waits for 8 vehicle snapshots and for every service list to have
            // arrived.
            val thresholdNumber = (callbacks.vehicleLoadThreshold * observedVehicleIds.size).roundToInt()
            var canPerformUpdate = initialVehiclesReceived >= thresholdNumber
                    && numServicesReceived >= numServices

            // Cancels any earlier fallback for this callback, so each call restarts the max-wait
            // timer.
            callbacks.handler.removeCallbacksAndMessages(null)
            if (canPerformUpdate) {
                // Clearing the flag switches later events over to single-vehicle callbacks.
                initialUpdateInProgress = false
                updateLastUpdatedTime()
                Timber.d("Sending update of ${vehicleMap.size} vehicles")
                callbacks.vehiclesUpdated.invoke(serviceIds, vehicleMap.values.toList())
            } else {
                // If the threshold is never met, the partial list is sent after
                // vehicleObservableMaxProgressWaitInMilliseconds, unless another path has already
                // ended the initial load.
                callbacks.handler.postDelayed({
                    if (initialUpdateInProgress) {
                        initialUpdateInProgress = false
                        updateLastUpdatedTime()
                        callbacks.vehiclesUpdated.invoke(serviceIds, vehicleMap.values.toList())
                    }
                }, FirebaseUtil.vehicleObservableMaxProgressWaitInMilliseconds)
            }
        }
    }

    private fun updateLastUpdatedTime() {
        timeLastUpdatedInMilliseconds = SystemClock.elapsedRealtime()
    }

    /**
     * Only vehicles already in vehicleMap with a stored position are processed, and the timestamp
     * is refreshed even when it returns early.
     */
    private fun updateVehicle(vehicle: Vehicle) {
        updateLastUpdatedTime()
        val existingVehicle = vehicleMap[vehicle.id]
        val existingVehicleGpsPosition = existingVehicle?.gpsPosition

        if (existingVehicle == null || existingVehicleGpsPosition == null) {
            return
        }

        // A vehicle that lost its coordinates is removed and reported unavailable outside the
        // initial load; its listener stays attached, so it can come back in on a later event.
        if (!hasLatLong(vehicle)) {
            vehicleMap.remove(vehicle.id)
            if (!initialUpdateInProgress) {
                for (callbacks in vehicleObservableCallbacks) {
                    callbacks.unavailable.invoke(serviceIds, vehicle)
                }
            }
            return
        }

        var updatedVehicleAvailability = false
        val newGpsPosition = vehicle.gpsPosition
        if (isVehicleInServices(vehicle)) {
            // Update availability
            if (existingVehicle.isAvailable() != vehicle.isAvailable()) {
                // An availability flip takes precedence: the position check below is skipped for
                // this event, and the vehicle is stored even when it became unavailable.
                updateVehicleAvailability(vehicle)
                updatedVehicleAvailability = true
            }

            // Update gps coordinates
            if (!updatedVehicleAvailability && isVehicleInServices (vehicle) && hasLatLong(vehicle) && vehicle.isAvailable() == true && (existingVehicleGpsPosition.latitude != newGpsPosition?.latitude || existingVehicleGpsPosition.longitude != newGpsPosition?.longitude)) {
                // Only a real coordinate change of an available vehicle is stored and reported as
                // positionChanged.
                vehicleMap[vehicle.id] = vehicle
                if (!initialUpdateInProgress) {
                    for (callbacks in vehicleObservableCallbacks) {
                        callbacks.positionChanged.invoke(serviceIds, vehicle)
                    }
                }
            }

            // vehicleUpdated fires for every in-service event, also during the initial load,
            // unlike the other single-vehicle callbacks.
            for (callbacks in vehicleObservableCallbacks) {
                callbacks.vehicleUpdated.invoke(serviceIds, vehicle)
            }
        } else {
            // The vehicle has left every watched service, so it is removed, its listener is
            // disposed and its id is forgotten; a later service list that names it attaches it
            // again.
            updateVehicleAndDisposeObservable(vehicle.id)
        }
    }

    private fun updateVehicleAndDisposeObservable (vehicleId: Long) {
        vehicleMap[vehicleId]?.let { vehicle ->
            removeVehicle(vehicle)
        }
        vehicleObservables [vehicleId]?.dispose ()
        observedVehicleIds.remove (vehicleId)
    }

    private fun updateVehicleAvailability(vehicle: Vehicle) {
        vehicleMap[vehicle.id] = vehicle
        executeUpdateCallback(vehicle, vehicle.isAvailable() == true)
    }

    /**
     * Routes each per-vehicle snapshot. A null value means deleted, which counts as progress
     * during the load and then removes the entry. A known id means a change. Anything else is a
     * first sighting, which is buffered during the load and added afterwards.
     */
    internal fun vehicleUpdated(vehicleId: Long?, vehicle: Vehicle?) {
        if (vehicle == null) {
            if (initialUpdateInProgress) {
                initialVehiclesReceived++
                sendUpdateIfNecessary()
            }
            vehicleId?.let {
                vehicleMap[it]
            }?.apply {
                removeVehicle(this)
            }
        } else if (vehicleMap[vehicle.id] != null) {
            updateVehicle (vehicle)
        } else if (initialUpdateInProgress) {
            initialAddVehicle(vehicle)
            sendUpdateIfNecessary()
        } else {
            addVehicle(vehicle)
        }
    }

    /**
     * Registers the bundle. If vehicleMap is fresh and every observed vehicle and service has
     * reported, it replays the cached list at once to all registered bundles, tagged with this
     * call's serviceIds.
     */
    fun addCallback (serviceIds: List<Long>, vehicleObservableCallback: VehicleObservableCallbacks) {
        vehicleObservableCallbacks.add(vehicleObservableCallback)

        Timber.d("Vehicle observable callbacks = ${vehicleObservableCallbacks.size}")
        // Unlike sendUpdateIfNecessary, this check requires all observed vehicles, not the
        // threshold share.
        val canPerformUpdate = initialVehiclesReceived >= observedVehicleIds.size
                && numServicesReceived >= numServices
        var updateSent = false

        synchronized(VehicleFirebaseObservable::class) {
            val isCacheValid = SystemClock.elapsedRealtime() - timeLastUpdatedInMilliseconds < FirebaseUtil.vehicleObservableMaxCacheAgeInMilliseconds
            if (vehicleMap.isNotEmpty() && isCacheValid && canPerformUpdate) {
                for (callbacks in vehicleObservableCallbacks) {
                    Timber.d("Sending update of ${vehicleMap.size} vehicles")
                    callbacks.vehiclesUpdated.invoke(serviceIds, vehicleMap.values.toList())
                    updateSent = true
                }
            }
        }

        // Check if all services are already observed. If not, create observers for the
        // remaining service ids.
        if (!this.serviceIds.containsAll(serviceIds)) {
            Timber.d("No existing observers, calling create")
            // create adds only the ids not yet watched and keeps the existing listeners.
            create(serviceIds)
        } else if (canPerformUpdate && !updateSent) {
            sendUpdateIfNecessary()
        }
    }

    fun create(serviceIds: List<Long>) {
        // The set difference gives the ids not yet watched; adding any of them restarts the
        // initial-load phase, so their vehicles arrive as one bulk send.
        val newServicesIds = serviceIds subtract this.serviceIds
        Timber.d("Existing services: ${this.serviceIds.size} New services to add = ${newServicesIds.size}")
        if (newServicesIds.isNotEmpty ()) {
            this.serviceIds.addAll(newServicesIds)
            numServices = this.serviceIds.size
            initialUpdateInProgress = true
            for (serviceId in newServicesIds) {
                if (!disposing) {
                    vehiclesObservables.add(FirebaseObservable (
                                                firebaseRootPath   = FirebaseUtil.rootFirebasePath,
                                                pathSuffix          = String.format (FirebaseUtil.vehicleIdFirebasePath, serviceId),
                                                tClass         = VehicleIdList::class.java,
                                                update     = { update ->
                                                    update.value?.let { vehicleIdList ->
                                                        val newIds = vehicleIdList.vehicleIds subtract observedVehicleIds
                                                        Timber.d("Total vehicles under service id $serviceId = ${vehicleIdList.vehicleIds.size}, new ids = ${newIds.size}")
                                                        // Only ids unseen across all services are attached,
                                                        // so a vehicle shared by two services gets one
                                                        // listener.
                                                        observedVehicleIds.addAll(newIds)
                                                        observeVehicles(newIds)
                                                    }
                                                    numServicesReceived++
                                                    sendUpdateIfNecessary()
                                                },
                                                convert = { dataSnapshot: DataSnapshot, complete: (VehicleIdList?) -> Unit ->
                                                    complete (createVehicleIdList (dataSnapshot))
                                                }
                                            ))
                }
            }
        }

    }

    /**
     * Runs only when no callbacks are registered and no dispose is already running; it disposes
     * every service-list and per-vehicle listener before reset clears the collections.
     */
    override fun dispose() {
        if (vehicleObservableCallbacks.isEmpty() && !disposing) {
            Timber.d("Disposing vehicle observers")
            disposing = true

            for (callbacks in vehicleObservableCallbacks) {
                callbacks.handler.removeCallbacksAndMessages (null)
            }
            for (observable in vehiclesObservables) {
                observable.dispose()
            }
            for ((_, vehicleObservable) in vehicleObservables) {
                vehicleObservable.dispose()
            }
            reset()
        }
    }

    /**
     * Removing the last bundle doesn't stop listening; dispose must be called afterwards.
     */
    fun removeCallback(vehicleObservableCallback: VehicleObservableCallbacks) {
        vehicleObservableCallbacks.remove(vehicleObservableCallback)
        Timber.d("Vehicle observable callbacks size = ${vehicleObservableCallbacks.size}")
    }
}
