/*
 * Keeps one process-wide geofence state: the fetched geofences, Play Services geofences grouped by
 * service, the observers, and which geofence ids have already fired. startGeofenceServiceListener
 * fetches the geofences once, addGeofences groups them by service id, and startInternal registers
 * those groups with a GeofencingClient. It records their request ids in shared preferences so the
 * next registration can remove them first. On an entered transition, handleGeofenceTransitionEnter
 * maps the request id back to a geofence and checks the rental state before fireGeofenceObservers
 * delivers its notification infos. Deliveries made while no observer exists are queued and
 * replayed to the next observer added, and clear() lets fired geofences fire again.
 */
package com.lordedex.api.impl.utils.geofence

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.collection.LongSparseArray
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.observables.GeofenceEnteredObservable
import com.lordedex.api.impl.responses.AppNotificationInfo
import com.lordedex.api.impl.responses.Geofence
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.utils.GeofenceTransitionsIntentService
import com.lordedex.api.impl.utils.MassivSharedPreferences
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.utils.LogUtil
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

internal object GeofenceHelperImpl : GeofenceHelper {
    /**
     * Null until the first fetch in startGeofenceServiceListener. Once it is set, later calls skip
     * the fetch and reuse it, and getGeofence searches it by id.
     */
    internal var geofences: MutableList<Geofence>? = null
    /**
     * Ids of geofences already delivered or queued. handleGeofenceTransitionEnter skips any id in
     * it until clear() empties it.
     */
    private val dispatchedGeofenceEventId = ArrayList<Long>()
    /**
     * Maps a service id to that service's Play Services geofences. A geofence listed under several
     * services appears in each of their lists.
     */
    private val serviceGeofences = LongSparseArray<MutableList<com.google.android.gms.location.Geofence>>()
    private var observers: MutableList<GeofenceEnteredObservable> = ArrayList()
    /**
     * In the shown code this is true only from the start to the end of
     * handleGeofenceTransitionEnter, and startInternal registers nothing while it is true.
     */
    private var isGeofenceServiceInitialized = AtomicBoolean(false)
    /**
     * Geofences that fired while no observer existed. addObservable replays them to the observer
     * being added and then empties this list.
     */
    private var pendingGeofences: MutableList<Geofence> = ArrayList()
    /**
     * Holds the request ids registered last, which removeGeofences reads back to unregister them.
     */
    private const val ACTIVE_GEOFENCES_PREFERENCE_KEY = "com.lordedex.api.ActiveGeogences"
    /**
     * Turns each fetched geofence into an enter-only Play Services geofence that never expires,
     * and files it under every service id of its location. A geofence with no positive radius, no
     * location or no services list is skipped, so a radius of 0 or null yields no entry.
     */
    internal fun addGeofences() {
        geofences?.forEach { geofence ->
            val geofenceRadius = geofence.radius
                ?.takeIf { it > 0 } ?: return@forEach

            val geofenceLocation = geofence.location ?: return@forEach
            val latitude = geofenceLocation.latitude
            val longitude = geofenceLocation.longitude
            val locationServices = geofenceLocation.services ?: return@forEach

            // The request id is the numeric geofence id as a string, which getGeofence later
            // parses back with toLong.
            val androidGeofence = com.google.android.gms.location.Geofence.Builder()
                .setRequestId(geofence.id.toString())
                .setTransitionTypes(
                    com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER
                )
                .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                .setCircularRegion(latitude, longitude, geofenceRadius)
                .build()
            for (serviceId in locationServices) {
                getListByService(serviceId.toLong()).add(androidGeofence)
            }
        }
    }

    private fun buildGeofencingRequest(
        geofenceList: List<com.google.android.gms.location.Geofence>
    ): GeofencingRequest {
        // INITIAL_TRIGGER_ENTER makes the client report an enter at registration if the device is
        // already inside a region, and not only on a later crossing.
        return GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofences(geofenceList)
            .build()
    }

    private fun getGeofence(requestId: String): Geofence? {
        // Throws NumberFormatException for a non-numeric id; ids built in addGeofences are
        // numeric. The result is null when nothing has been fetched or no id matches.
        val geofenceId = requestId.toLong()
        return geofences?.let { list ->
            list.find { geofence -> geofence.id == geofenceId }
        }
    }

    private fun getListByService(
        serviceId: Long
    ): MutableList<com.google.android.gms.location.Geofence> {
        // Creates and stores an empty list on first use, so what callers add to the returned list
        // stays in serviceGeofences.
        var list: MutableList<com.google.android.gms.location.Geofence>? = serviceGeofences.get(serviceId)
        if (list == null) {
            list = ArrayList()
            serviceGeofences.put(serviceId, list)
        }
        return list
    }

    private fun fireGeofenceObservers(context: Context, geofence: Geofence) {
        // The id is marked before delivery, so a geofence queued for later still counts as
        // dispatched and is not queued twice.
        setGeofenceEventDispatched(geofence.id)
        if (observers.isEmpty()) {
            pendingGeofences.add(geofence)
            return
        }
        // Every observer gets every notification info of the geofence. An IllegalStateException
        // from one delivery is logged and the loops go on.
        for (observable in observers) {
            geofence.appNotificationInfos?.forEach { notificationInfo ->
                try {
                    observable.onGeofenceEnter(notificationInfo)
                } catch (e: IllegalStateException) {
                    Timber.d("illegalStateException ${e.localizedMessage}")
                    LogUtil.geofence(
                        context,
                        "onGeofenceTransition illegalStateException ${e.localizedMessage}"
                    )
                }
            }
        }
    }

    private fun hasDispatchedGeofenceEvent(geofenceId: Long): Boolean =
        dispatchedGeofenceEventId.contains(geofenceId)

    private fun setGeofenceEventDispatched(geofenceId: Long) {
        dispatchedGeofenceEventId.add(geofenceId)
    }

    /**
     * Synchronized on the object, so concurrent calls run the registration setup one at a time.
     */
    @Synchronized
    internal fun startInternal(context: Context, services: Set<Service>) {
        if (!isGeofenceServiceInitialized.get()) {
            // A single PendingIntent with request code 0 is shared by every service's
            // registration. It is mutable: location services add the transition and the triggering
            // geofences to it, which an immutable one would drop.
            val pendingIntent = PendingIntent.getService(
                context,
                0,
                Intent(context, GeofenceTransitionsIntentService::class.java),
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // A service is skipped with no error if it has no geofences. Nothing is registered if
            // fine location permission is not granted.
            val lists = services.map { getListByService(it.id) }.filter { it.size != 0 }
            if (lists.isNotEmpty() &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                val geofencingClient = LocationServices.getGeofencingClient(context)
                // Clears the ids stored by the last registration before adding the lists of all
                // services, so earlier registrations do not pile up. The add step runs even if
                // removal fails.
                removeGeofences(context, geofencingClient) {
                    // The stored ids are cleared before any add, so the key ends up holding the
                    // union of the lists registered now. For example, lists with ids {1,2} and {3}
                    // leave {1,2,3}.
                    MassivSharedPreferences(context).edit { remove(ACTIVE_GEOFENCES_PREFERENCE_KEY) }
                    for (list in lists) {
                        addGeofencesToClient(geofencingClient, list, pendingIntent, context)
                    }
                }
            }
        }
    }

    private fun addGeofencesToClient(
        geofencingClient: GeofencingClient,
        geofenceList: List<com.google.android.gms.location.Geofence>,
        geofencePendingIntent: PendingIntent,
        context: Context
    ) {
        // A failed add is only logged; it is not retried or reported to the caller.
        geofencingClient.addGeofences(buildGeofencingRequest(geofenceList), geofencePendingIntent)
            .addOnFailureListener { throwable ->
                Timber.d(throwable.localizedMessage)
                LogUtil.geofence(
                    context,
                    "geofencingClient.addGeofences ${throwable.localizedMessage}"
                )
            }
        // A new set built with plus is written, leaving the set returned by getStringSet
        // unmodified.
        val storedIds = MassivSharedPreferences(context)
            .getStringSet(ACTIVE_GEOFENCES_PREFERENCE_KEY, emptySet()) as Set<String>
        MassivSharedPreferences(context).edit {
            // The request ids of this call are added to those already stored. It is written
            // straight away, without waiting for the add to succeed.
            putStringSet(ACTIVE_GEOFENCES_PREFERENCE_KEY,
                storedIds + geofenceList.map { it.requestId }.toSet())
        }
    }

    // Unregisters the previously stored geofences, then runs the action whether that succeeded or not.
    private fun removeGeofences(
        context: Context,
        geofencingClient: GeofencingClient,
        action: () -> Unit
    ) {
        val ids =
            MassivSharedPreferences(context).getStringSet(ACTIVE_GEOFENCES_PREFERENCE_KEY, emptySet()) as Set<String>
        if (ids.isEmpty()) {
            action()
        } else {
            // Only ids recorded by addGeofencesToClient are removed, and the action waits until
            // the removal completes.
            geofencingClient.removeGeofences(ids.toList())
                .addOnSuccessListener { action() }
                .addOnFailureListener { throwable ->
                    Timber.d("removing active geofences ${throwable.localizedMessage}")
                    LogUtil.geofence(
                        context,
                        "removing active geofences ${throwable.localizedMessage}"
                    )
                    action()
                }
        }
    }

    /**
     * Creates and registers the observer, then hands it every geofence queued while no observer
     * existed. Only this observer receives the queued infos, since the queue is emptied
     * afterwards. An IllegalStateException from a replay is dropped.
     */
    override fun addObservable(
        catch: (Error) -> Unit,
        appNotificationInfo: (AppNotificationInfo) -> Unit
    ): GeofenceEnteredObservable {
        val geofence = GeofenceEnteredObservable(catch, appNotificationInfo)
        observers.add(geofence)
        if (pendingGeofences.isNotEmpty()) {
            pendingGeofences.forEach { pendingGeofence ->
                pendingGeofence.appNotificationInfos?.forEach { notificationInfo ->
                    try {
                        geofence.onGeofenceEnter(notificationInfo)
                    } catch (e: IllegalStateException) {
                        // ignore
                    }
                }
            }
            pendingGeofences.clear()
        }
        return geofence
    }

    override fun clear() {
        dispatchedGeofenceEventId.clear()
    }

    /**
     * Decides from the rental state whether an entered geofence should notify. A rental lookup
     * that throws IllegalStateException is logged and treated as no rental.
     */
    override fun handleGeofenceTransitionEnter(context: Context, requestId: String) {
        val geofence = getGeofence(requestId)
        isGeofenceServiceInitialized = AtomicBoolean(true)
        val rental = try {
            Lordedex.getInstance().getRental()
        } catch (e: IllegalStateException) {
            Timber.d("illegalStateException ${e.localizedMessage}")
            LogUtil.geofence(
                context,
                "onGeofenceTransition illegalStateException ${e.localizedMessage}"
            )
            null
        }

        // This section is deciding whether or not to show geofences for preRes, neither booked or reserved,
        // and booked
        if (rental == null) {
            // With no rental, only showPreReservation counts and showInBooking is ignored.
            if (geofence != null &&
                !hasDispatchedGeofenceEvent(geofence.id) &&
                geofence.showPreReservation == true
            ) {
                fireGeofenceObservers(context, geofence)
            }
        } else if (geofence != null &&
            !hasDispatchedGeofenceEvent(geofence.id) &&
            ((geofence.showPreReservation == true &&
                !rental.isReserved &&
                !rental.isBooked) ||
                (geofence.showInBooking == true &&
                    (rental.isReserved || rental.isBooked)))
        ) {
            // Reached with a rental only when the geofence has not fired yet and one of two cases
            // holds: showPreReservation while the rental is neither reserved nor booked, or
            // showInBooking while it is reserved or booked. A booked rental whose geofence has
            // only showPreReservation true is skipped.
            fireGeofenceObservers(context, geofence)
        }
        isGeofenceServiceInitialized = AtomicBoolean(false)
    }

    override fun removeObservable(enteredObservable: GeofenceEnteredObservable) {
        observers.remove(enteredObservable)
    }

    /**
     * Clears the flag so startInternal can register again.
     */
    override fun resetGeofenceServiceInitialized() {
        isGeofenceServiceInitialized.set(false)
    }

    /**
     * Registers at once when geofences are already held. Otherwise it fetches them, and on success
     * stores them, groups them by service and registers; fetch errors are passed on through catch.
     */
    override fun startGeofenceServiceListener(
        context: Context,
        services: Set<Service>,
        lordedexImpl: LordedexImpl,
        catch: (Error) -> Unit
    ) {
        geofences?.let {
            startInternal(context, services)
            return
        }
        lordedexImpl.getGeofences(
            catch
        ) { lordedexGeofences: List<Geofence> ->
            geofences = ArrayList<Geofence>().apply { addAll(lordedexGeofences) }
            addGeofences()
            startInternal(context, services)
        }
    }
}
