package app.availability

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import cache.CachedVehicleTypes
import cache.VehicleTypeCache
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.VehicleType
import com.lordedex.api.interfaces.Carsharing
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.models.AnalyticsEvent
import com.lordedex.api.offline.NetworkAdapter
import app.config.ApplicationHelper
import app.config.ProfileModeManager
import app.config.VehicleValidator
import events.AvailableVehiclesEvent
import events.VehicleAvailableEvent
import events.VehicleRemovedEvent
import events.VehicleTypeChangedEvent
import events.VehicleTypeSelectedEvent
import events.VehicleUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

object AvailableVehicleManager {
    private lateinit var context: Context

    var isRunning = false
        private set

    private var countListener: ((Int) -> Void)? = null

    private var vehicleObservable: Observable? = null

    /**
     * The map is concurrent because the handler thread writes it while getAvailableVehicles can
     * read it from other threads.
     */
    private val availableVehicles = ConcurrentHashMap<Long, Vehicle>()

    private lateinit var handlerThread: HandlerThread
    private lateinit var handler: Handler

    // "0" means no vehicle type filter
    private var selectedTypeId = "0"

    private var vehicleTypes: List<VehicleType> = emptyList()

    /**
     * Caches the provided available vehicle.
     */
    private fun cacheVehicle(vehicle: Vehicle) {
        availableVehicles[vehicle.id] = vehicle
    }

    /**
     * Start observing changes to vehicles.
     */
    private fun observeVehicles() {
        // Business or personal mode is read once here. A mode change takes effect only after a
        // restart.
        val applicationHelper = ApplicationHelper.getInstance(context)
        val profileModeManager = ProfileModeManager(applicationHelper, Lordedex.getInstance())
        vehicleObservable =
            Carsharing.getInstance().observeVehicles(
                {},
                {
                    // The list is applied on the handler thread, but the count listener runs right
                    // away on the callback's thread and is then cleared, so it reports only the
                    // first list's size, including unavailable or invalid entries.
                    handler.post {
                        syncVehicles(it)
                    }
                    countListener?.invoke(it.size)
                    countListener = null
                },
                {
                    handler.post {
                        onUpdated(it)
                    }
                },
                {
                    handler.post {
                        onAvailable(it)
                    }
                },
                {
                    handler.post {
                        onRemoved(it)
                    }
                },
                {
                    handler.post {
                        onAvailability(it)
                    }
                },
                type = if (profileModeManager.isBusinessMode) Vehicle.ServiceType.BUSINESS else Vehicle.ServiceType.PERSONAL
            )
    }

    /**
     * Posts a VehicleAvailableEvent to the event bus if a Vehicle is available and matches the
     * selected type, and adds that Vehicle to the cache.
     *
     * @param vehicle Available Vehicle model.
     */
    private fun onAvailable(vehicle: Vehicle) {
        if (vehicle.isAvailable() == true) {
            cacheVehicle(vehicle)
            // The id "0" matches every type.
            if (selectedTypeId == vehicle.vehicleTypeId || selectedTypeId == "0")
                EventBus.getDefault().post(VehicleAvailableEvent(vehicle))
        }
    }

    /**
     * Posts a VehicleUpdatedEvent to the event bus if an available Vehicle is updated.
     *
     * @param vehicle Updated Vehicle model.
     */
    private fun onUpdated(vehicle: Vehicle) {
        if (vehicle.isAvailable() == true) {
            cacheVehicle(vehicle)
            if (selectedTypeId == vehicle.vehicleTypeId || selectedTypeId == "0")
                EventBus.getDefault().post(VehicleUpdatedEvent(vehicle))
        }
    }

    /**
     * Posts a VehicleUpdatedEvent to the event bus and sends an analytics event if a Vehicle
     * has become available.
     *
     * @param vehicle Updated Vehicle model.
     */
    private fun onAvailability(vehicle: Vehicle) {
        if (vehicle.isAvailable() == true) {
            cacheVehicle(vehicle)
            if (selectedTypeId == vehicle.vehicleTypeId || selectedTypeId == "0")
                EventBus.getDefault().post(VehicleUpdatedEvent(vehicle))
            // Analytics is sent for every available vehicle, whatever the type filter.
            Lordedex.getInstance().sendAnalyticsEvent(
                AnalyticsEvent.VEHICLE_AVAILABILITY,
                mapOf(Pair("vehicle_id", vehicle.id))
            )
        }
    }

    /**
     * Posts a VehicleRemovedEvent to the event bus if a vehicle has been removed from availability,
     * and removes that Vehicle from the cache.
     *
     * @param vehicle Removed Vehicle model.
     */
    private fun onRemoved(vehicle: Vehicle) {
        // Removal is posted only for a vehicle that is cached, so listeners never hear about
        // vehicles they were never given.
        if (availableVehicles[vehicle.id] != null) {
            EventBus.getDefault().post(VehicleRemovedEvent(vehicle))
            removeVehicle(vehicle)
        }
    }

    /**
     * Once we receive an updated vehicle list, we need to:
     *
     *  1. Add any new or moved vehicles to our cache.
     *  2. Remove any vehicles that are no longer available and are in our cache.
     *  3. Post the cache to the event bus if anything changed.
     *
     * @param vehicles Latest list of available vehicles.
     */
    private fun syncVehicles(vehicles: List<Vehicle>) {
        // Get all current vehicles
        val oldVehicleIds = HashSet(Collections.list(availableVehicles.keys()))
        var sendEvent = false

        // Add new vehicles
        for (vehicle in vehicles) {
            if (VehicleValidator.isValid(vehicle)) {
                if (vehicle.isAvailable() == true) {
                    val oldVehicleId = vehicle.id
                    // Ids left in this set after the loop are dropped from the cache, so a cached
                    // vehicle that now arrives invalid or unavailable is removed too.
                    oldVehicleIds.remove(oldVehicleId)
                    val oldVehicle = availableVehicles[oldVehicleId]
                    // Only a new vehicle or a changed position marks a change. Other field changes
                    // still update the cache but do not post on their own.
                    if (oldVehicle == null || !(oldVehicle.getLatlng()?.longitude == vehicle.getLatlng().longitude && oldVehicle.getLatlng()?.latitude == vehicle.getLatlng().latitude)) {
                        sendEvent = true
                    }
                    cacheVehicle(vehicle)
                }
            }
        }

        // Remove old vehicles
        for (oldVehicleId in oldVehicleIds) {
            val oldVehicle = availableVehicles[oldVehicleId]
            oldVehicle?.let {
                removeVehicle(it)
            }
            // Any id left over counts as a change, even if another callback already removed it
            // from the cache.
            sendEvent = true
        }

        if (sendEvent) {
            // Only post a event when there is some change
            postAvailableVehicles()
        }
    }

    /**
     * Posts a sticky [AvailableVehiclesEvent] with the cached vehicles of the selected type
     * to the event bus.
     */
    fun postAvailableVehicles() {
        val vehicles = ArrayList<Vehicle>()
        for ((_, value) in availableVehicles) {
            if ((selectedTypeId == value.vehicleTypeId) || selectedTypeId == "0")
                vehicles.add(value)
        }

        // An empty list is posted too when no cached vehicle matches the filter, so an earlier
        // sticky event is replaced.
        EventBus.getDefault().postSticky(
            AvailableVehiclesEvent(vehicles)
        )
    }

    /**
     * Removes the provided Vehicle from our cache.
     *
     * @param vehicle Vehicle model to remove.
     */
    private fun removeVehicle(vehicle: Vehicle) {
        availableVehicles.remove(vehicle.id)
    }

    /** Synchronized with [start], which runs on a worker thread: a shutdown waits for the observer it disposes. */
    @Synchronized
    fun shutdown() {
        isRunning = false
        // Sticky events are cleared so a later start does not hand subscribers vehicles from this
        // run.
        EventBus.getDefault().removeStickyEvent(AvailableVehiclesEvent::class.java)
        EventBus.getDefault().removeStickyEvent(VehicleAvailableEvent::class.java)
        EventBus.getDefault().removeStickyEvent(VehicleRemovedEvent::class.java)
        EventBus.getDefault().removeStickyEvent(VehicleTypeSelectedEvent::class.java)
        EventBus.getDefault().unregister(this)
        vehicleObservable?.dispose()
        // A quit thread cannot be restarted, so start always builds a new one.
        handlerThread.quitSafely()
        selectedTypeId = "0"
        availableVehicles.clear()
    }

    fun clearVehicles() {
        availableVehicles.clear()
    }

    fun getAvailableVehicles(): List<Vehicle> {
        val enumeration = availableVehicles.elements()
        // This returns a snapshot copy in no set order.
        return Collections.list(enumeration)
    }

    fun fetchVehicleTypes(
        `catch`: (Error) -> Unit,
        complete: (List<VehicleType>) -> Unit
    ) {
        // Once loaded, the in-memory list is returned as is and never refetched.
        if (vehicleTypes.isNotEmpty()) {
            complete(vehicleTypes)
        } else if (NetworkAdapter.isOnline()) {
            Carsharing.getInstance().getVehicleTypes(`catch`) {
                // An empty response leaves both caches untouched but is still passed to complete.
                if (it.isNotEmpty()) {
                    vehicleTypes = it
                    VehicleTypeCache.CacheHolder.getCache()?.clear()
                    VehicleTypeCache.CacheHolder.getCache()?.set(CachedVehicleTypes(vehicleTypes))
                }
                complete(it)
            }
        } else {
            // Not online, attempt to return results from the cache
            val cacheable = VehicleTypeCache.CacheHolder.getCache()
            // When offline with nothing cached, complete gets an empty list and catch is never
            // called.
            val cachedResponse = cacheable?.get() as CachedVehicleTypes?
            complete(
                if (cachedResponse != null)
                    cachedResponse.toList()
                else emptyList()
            )
        }
    }

    private fun applyMakeSelected(event: VehicleTypeSelectedEvent, manager: AvailableVehicleManager) {
        // Selecting the current type again does nothing. With notifyChange not true, the filter
        // still changes but nothing is reposted.
        if (selectedTypeId != event.typeId) {
            selectedTypeId = event.typeId
            if (event.notifyChange == true) {
                EventBus.getDefault().post(VehicleTypeChangedEvent())
                manager.postAvailableVehicles()
            }
        }
    }

    @Subscribe
    fun onMakeSelected(event: VehicleTypeSelectedEvent) {
        // Hopping to the handler thread keeps filter writes in order with the vehicle callbacks
        // that read it.
        handler.post {
            applyMakeSelected(event, this)
        }
    }

    @Synchronized
    fun start(context: Context, countListener: ((Int) -> Void)?) {
        this.context = context
        if (isRunning) {
            vehicleObservable?.dispose()
            handlerThread.quitSafely()
        }
        isRunning = true
        handlerThread = HandlerThread("AvailableVehicleManagerThread")
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        this.countListener = countListener
        // EventBus throws if the same subscriber is registered twice, which can happen on repeated
        // starts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Observing begins only after the handler exists, since every callback posts to it.
        observeVehicles()
        fetchVehicleTypes({}, {})
    }
}
