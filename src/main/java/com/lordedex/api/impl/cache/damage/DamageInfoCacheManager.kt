package com.lordedex.api.impl.cache.damage

import com.lordedex.api.impl.responses.DamageInfo
import com.lordedex.api.interfaces.Error
import com.lordedex.api.offline.NetworkObservable
import com.lordedex.api.offline.NetworkObservablesManager
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Caches damage info locally and syncs it with the remote service.
 */
internal class DamageInfoCacheManager private constructor(
    /**
     * Data Access Object for damage information.
     */
    private var damageDao: DamageDao,
    isConnected: Boolean,
    private var listener: DamageInfoCacheManagerListener,
    dispatcher: CoroutineDispatcher
) {
    /**
     * Cache of Damage Info.
     */
    @Volatile
    private var damageEntity: DamageEntity? = null

    /**
     * Guards the database lookup and cache update against a concurrent delete.
     */
    private val damageEntityMutex = Mutex()

    /**
     * Whether the network is currently connected.
     */
    private var isConnected: Boolean = false
    private var networkObserver: NetworkObservable? = null

    private var damageInfoCacheManagerJob: CompletableJob = SupervisorJob()
    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(damageInfoCacheManagerJob + dispatcher)

    init {
        this.isConnected = isConnected
        // Runs once on creation, whatever isConnected is.
        syncDamages(listener)
    }

    // Class Listeners
    interface DamageInfoCacheManagerListener {
        /**
         * Call to Submit Damage Info to the Remote Service.
         * @param response Damage entity to submit.
         * @param errorCallback Callback with Error.
         * @param completeCallback Callback with Submission success.
         */
        fun submitDamageInfo(
            response: DamageEntity,
            errorCallback: (Error) -> Unit,
            completeCallback: () -> Unit
        )

        /**
         * Call to Fetch Damage Info from the Remote Service.
         * @param vehicleId Vehicle Id.
         * @param rentalId: Rental Id.
         * @param errorCallback Callback with Error.
         * @param responseCallback Callback with Fetched Data.
         */
        fun fetchDamageInfo(
            vehicleId: Long,
            rentalId: Long,
            errorCallback: (Error) -> Unit,
            responseCallback: (DamageInfo) -> Unit
        )
    }

    /**
     * Fetch Damage from Network.
     * @param vehicleId Id of the vehicle.
     * @param rentalId Id of the rental.
     * @param catch Callback called on error.
     * @param complete Callback called on success.
     */
    private fun fetchDamageInfoFromNetwork(vehicleId: Long,
                            rentalId: Long,
                            `catch`: (Error) -> Unit,
                            complete: () -> Unit) {
        listener.fetchDamageInfo(vehicleId, rentalId, { error ->
            `catch`(error)
        }, { damageInfoResponse ->
            val de = DamageEntity(rentalId, vehicleId, damageInfoResponse, true)
            // If the DAO write throws, the handler passes the error to catch and complete is not
            // called.
            scope.launch(getExceptionHandler(`catch`)) {
                addDamageInfo(de)

                withContext(Dispatchers.Main) {
                    complete()
                }
            }
            // The cache is set on the callback thread right away, before the launched write sets
            // it again.
            damageEntity = de
        })
    }

    /** True when the cached entity belongs to [rentalId] and [vehicleId]. */
    private fun isCached(rentalId: Long, vehicleId: Long): Boolean =
        damageEntity.let { it != null && it.rentalId == rentalId && it.vehicleId == vehicleId }

    /**
     * This function checks if there is a valid damage caches and returns, if not the fetch it from DB
     * @param rentalId Id of the rental.
     * @param vehicleId Id of the vehicle.
     */
    private suspend fun getDamageEntity(rentalId: Long, vehicleId: Long): DamageEntity? {
        // The cached entity is returned only when it matches rentalId and vehicleId; otherwise the
        // DAO is queried.
        if (!isCached(rentalId, vehicleId)) {
            damageEntity = damageDao.getDamageInfo(rentalId, vehicleId)
        }
        return damageEntity
    }

    /**
     * Function to get Coroutine Exception Handler.
     */
    private fun getExceptionHandler(`catch`: (Error) -> Unit = {}): CoroutineExceptionHandler {
        // Any uncaught throwable becomes an Error for catch and is logged; the default catch
        // ignores it.
        return CoroutineExceptionHandler { _, throwable ->
            `catch`(Error(throwable))
            Timber.d("CoroutineExceptionHandler got $throwable")
        }
    }

    /**
     * Sync Damage Info from the local Db to the remote Service if the damage is unsynced.
     * @param listener Cache Manager Listener.
     */
    private fun syncDamages(listener: DamageInfoCacheManagerListener) {
        // Try to sync unsynced damages with the remote Service
        scope.launch(getExceptionHandler()) {
            withContext(Dispatchers.IO) {
                // Entities are handled one by one. Submit and fetch errors are ignored, so a
                // failed entity is written back only when a later sync succeeds.
                damageDao.getAllUnsyncedDamages()?.forEach { dmgEntity ->
                    // Try to submit unsynced Damages
                    listener.submitDamageInfo(dmgEntity, {

                    }, {
                        // Once submitted, fetch the updated damage info and store it locally.
                        listener.fetchDamageInfo(dmgEntity.vehicleId,
                            dmgEntity.rentalId, {}, { updatedDamageInfo ->
                                scope.launch(getExceptionHandler()) {
                                    // The refreshed data is stored as synced. The cache is then
                                    // cleared so the next read reloads from the database.
                                    addDamageInfo(
                                        DamageEntity(
                                            dmgEntity.rentalId,
                                            dmgEntity.vehicleId,
                                            updatedDamageInfo,
                                            true
                                        )
                                    )

                                    // Clean cached Damage Information to get new Entity.
                                    damageEntity = null
                                }
                            })
                    })
                }
            }
        }
    }

    /**
     * Add [DamageEntity] to Database.
     * @param item DamageEntity.
     */
    suspend fun addDamageInfo(item: DamageEntity) {
        damageEntity = item // Save to cache
        damageDao.addDamageInfo(item)
    }

    /**
     * Fetch Damage info.
     * @param rentalId Id of the rental.
     * @param vehicleId Id of the vehicle.
     * @param catch Callback called on error.
     * @param complete Callback called on success.
     * @param dispatcherIO Dispatcher of the Coroutine. Default is IO.
     */
    fun fetchDamageInfo(rentalId: Long,
                        vehicleId: Long,
                        `catch`: (Error) -> Unit,
                        complete: () -> Unit,
                        dispatcherIO: CoroutineDispatcher = Dispatchers.IO) {
        // Locks on the class object, so the lock is shared by all instances.
        synchronized(DamageInfoCacheManager::class) {
            // With this rental's entity cached, complete runs at once on the caller's thread with
            // no lookup. Otherwise it runs on Main after a database or network lookup. The lock is
            // released once the coroutine is launched, so it covers only this check.
            if (!isCached(rentalId, vehicleId)) {
                scope.launch(getExceptionHandler(`catch`)) {
                    damageEntityMutex.withLock {
                        withContext(dispatcherIO) {
                            val damageInfo = getDamageInfo(rentalId, vehicleId)

                            if (damageInfo != null) {
                                // Only the cache is replaced here; nothing is written to the database.
                                damageEntity = DamageEntity(rentalId, vehicleId, damageInfo, true)

                                withContext(Dispatchers.Main) {
                                    complete()
                                }
                            } else {
                                fetchDamageInfoFromNetwork(vehicleId, rentalId, `catch`, complete)
                            }
                        }
                    }
                }
            } else {
                complete()
            }
        }
    }

    /**
     * Return Damage info if exists.
     * @param rentalId Id of the rental.
     * @param vehicleId Id of the vehicle.
     */
    suspend fun getDamageInfo(rentalId: Long, vehicleId: Long): DamageInfo? {
        val storedEntity = getDamageEntity(rentalId, vehicleId)
        var damageInfo = storedEntity?.data

        // Returns true only when damageInfo exists and newDamages is non-empty. The merged copy is
        // only returned: the cache and database keep reports and newDamages apart. For example, 2
        // reports and 1 new damage give a result with 3 reports.
        if (damageInfo?.newDamages?.isNullOrEmpty() == false) {
            // Merge the stored reports with the newly captured damages.
            val mergedReports = damageInfo.reports.toMutableList()
            mergedReports.addAll(damageInfo.newDamages)

            damageInfo = DamageInfo(damageInfo.types, damageInfo.locations, mergedReports)
        }

        return damageInfo
    }

    /**
     * This is called when user is in end of the rental.
     */
    fun onRentalEnd() {
        networkObserver?.dispose()
        networkObserver = null
    }

    /**
     * This is called when user is starting rental mode.
     */
    fun onRentalStart() {
        if (networkObserver == null) {
            // Only one observer is kept; repeated onRentalStart calls add none until onRentalEnd
            // disposes it.
            networkObserver = NetworkObservablesManager.addObservable {
                // Syncs only when the state goes from disconnected to connected. The constructor's
                // isConnected decides whether the first true counts.
                if (it && !isConnected) {// When the connection comes back, sync unsynced damages
                    syncDamages(listener)
                }

                isConnected = it
            }
        }
    }

    /**
     * Update [DamageEntity] Data
     * This function is not thread safe because it is performing two async operations sequentially,
     * one to read from the database and another to write to it. It should not be called at the same
     * time as another method if data consistency is required.
     * @param rentalId Id of the rental.
     * @param vehicleId Id of the vehicle.
     * @param reports Reports to append to the existing ones.
     * @param synced Boolean flag for synced damage state.
     */
    suspend fun updateDamageReports(rentalId: Long,
                                    vehicleId: Long,
                                    reports: MutableList<DamageInfo.Report>, synced: Boolean) {
        // Add in the latest damage to the existing damage
        val existingDamageInfo = getDamageInfo(rentalId, vehicleId)

        // With no existing info the reports are dropped and only logged.
        if (existingDamageInfo != null) {
            val updatedInfo = existingDamageInfo.run {
                val updateReports = existingDamageInfo.reports.toMutableList()

                updateReports.addAll(reports)

                // Existing reports come first, then the given ones; 3 existing plus 2 given saves
                // 5. The existing list already holds any merged newDamages from getDamageInfo, so
                // those are saved into reports as well.
                return@run DamageInfo(types, locations, updateReports)
            }

            addDamageInfo(DamageEntity(rentalId, vehicleId, updatedInfo, synced))
        } else {
            Timber.d("Update called with no existing damage info")
        }
    }

    /**
     * Add new damages to the existing damage entity.
     * @param rentalId Id of the rental.
     * @param vehicleId Id of the vehicle.
     * @param customerId Id of the customer.
     * @param newDamages Map storing the new damages.
     */
    suspend fun addNewDamages(rentalId: Long,
                              vehicleId: Long,
                              customerId: Long,
                              newDamages: Map<DamageInfo.Location, DamageInfo.Type>) {
        val existingDamageInfo = getDamageEntity(rentalId, vehicleId)

        // With no stored entity the new damages are dropped.
        if (existingDamageInfo != null) {
            val newMutableDamages = existingDamageInfo.data.newDamages

            // Add in new reports to the new damages.
            newDamages.entries.forEach { damage ->
                val torreTix =
                    DamageInfo.Report(vehicleId, damage.value.id, damage.key.id, customerId)

                // Appends to the entity's own newDamages list, so the cached object changes before
                // it is saved.
                newMutableDamages.add(torreTix)
            }

            existingDamageInfo.isSynced = false // Mark entity as unsynced
            addDamageInfo(existingDamageInfo)
        }
    }

    /**
     * Clear the cached entity and delete Damage Info associated to the [rentalId] & [vehicleId].
     * @param rentalId that's part of the unique primary key.
     * @param vehicleId that's part of the unique primary key.
     */
    fun deleteDamageInfo(rentalId: Long, vehicleId: Long) {
        scope.launch(getExceptionHandler()) {
            damageEntityMutex.withLock {
                // The cache is cleared before the delete runs, on the scope's dispatcher (Main by
                // default).
                damageEntity = null // Set damage Entity to null as it is deleted from the DB
                damageDao.delete(rentalId, vehicleId)
            }
        }
    }


    /**
     * Dispose the cache manager.
     */
    fun dispose() {
        // A cancelled job cannot launch again. Clearing INSTANCE lets getInstance build a fresh
        // manager.
        onRentalEnd()
        damageInfoCacheManagerJob.cancel()
        INSTANCE = null
    }

    companion object {
        // Tag for Debugging output
        private const val TAG = "DamageInfoCacheManager"

        @Volatile
        private var INSTANCE: DamageInfoCacheManager? = null

        /**
         * Return the singleton CacheManager instance, creating it on the first call.
         * Each successive call will return the same instance.
         */
        fun getInstance(
                damageDao: DamageDao,
                isConnected: Boolean,
                listener: DamageInfoCacheManagerListener,
                dispatcher: CoroutineDispatcher = Dispatchers.Main
        ): DamageInfoCacheManager = INSTANCE ?: synchronized(this) {
            // Once an instance exists, the arguments of later calls are ignored.
            INSTANCE ?: DamageInfoCacheManager(damageDao, isConnected, listener, dispatcher).also {
                INSTANCE = it
            }
        }

        /**
         * Null before the first creation and after dispose.
         */
        val instance: DamageInfoCacheManager?
            get() = INSTANCE
    }
}
