/*
 * Serves vehicle data to callers through callback-style calls that return a Request or a Job. Most
 * calls send a RetrofitCalls endpoint through networking.execute, passing the gateway base URL.
 * Vehicle types and pricing are cached in memory. Vehicle condition reports and damage info are
 * kept in a local database (the condition DAO and DamageInfoCacheManager), so they can be served
 * or queued offline and sent later by syncVehicleConditions or the cache manager. Firebase
 * listeners keep vehicle and marker-type data live, and lock and unlock go through the hardware
 * manager. Database work runs in the repository's coroutine scope, and results are switched back
 * to the main thread before callbacks are invoked.
 */
package com.lordedex.api.impl.networking.repository

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.ble.impl.FallbackHandlerImpl
import com.lordedex.api.ble.interfaces.FallbackHandler
import com.lordedex.api.data.network.ApiGatewayUrlProvider
import com.lordedex.api.data.network.NetworkExecutorHelper
import com.lordedex.api.impl.PaginatedAvailableVehicleTypeDetailsObservable
import com.lordedex.api.impl.PaginatedVehicleTypeObservable
import com.lordedex.api.impl.cache.condition.VehicleConditionDetails
import com.lordedex.api.impl.cache.condition.VehicleConditionEntity
import com.lordedex.api.impl.cache.damage.DamageEntity
import com.lordedex.api.impl.cache.damage.DamageInfoCacheManager
import com.lordedex.api.impl.convertToDateTimeString
import com.lordedex.api.impl.events.firebase.MutableFirebaseObservables
import com.lordedex.api.impl.events.firebase.MutableVehicleFirebaseObservable
import com.lordedex.api.impl.events.firebase.MutableVehicleMarkerFirebaseObservable
import com.lordedex.api.impl.events.firebase.VehicleFirebaseObservable
import com.lordedex.api.impl.events.firebase.VehicleObservableCallbacks
import com.lordedex.api.impl.networking.CarsharingImpl
import com.lordedex.api.impl.networking.DummyRequest
import com.lordedex.api.impl.networking.NetworkingBaseImpl
import com.lordedex.api.impl.networking.RetrofitCalls
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.observables.paginated.vehicledocuments.PaginatedVehicleDocumentsObservableFactory
import com.lordedex.api.impl.requests.DamageModelRequest
import com.lordedex.api.impl.requests.UpdateDoorStatusRequest
import com.lordedex.api.impl.requests.VehicleConditionReportInternal
import com.lordedex.api.impl.responses.AvailableVehicleTypeDetail
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.DamageInfo
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.impl.responses.PricingInfo
import com.lordedex.api.impl.responses.Role
import com.lordedex.api.impl.responses.Service
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.impl.responses.VehicleConditionReportResponse
import com.lordedex.api.impl.responses.VehicleDocument
import com.lordedex.api.impl.responses.VehicleMarkerType
import com.lordedex.api.impl.responses.VehicleMarkerUrl
import com.lordedex.api.impl.responses.VehicleType
import com.lordedex.api.impl.responses.fuelcard.FuelCard
import com.lordedex.api.impl.responses.multiday.MultiDayPricingPackage
import com.lordedex.api.impl.utils.FirebaseUtil
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.async.CreateAsyncRequestFactory
import com.lordedex.api.impl.utils.createAsyncRequestImpl
import com.lordedex.api.impl.v2.PaginatedVehicleMarkersObservable
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable
import com.lordedex.api.interfaces.Request
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.hardwaresdk.core.enums.Operation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Date
import java.util.Locale

/**
 * By default the networking instance is built from the shared retrofit client. The documents
 * factory default reuses that same networking.retrofitCalls, so both go through one client unless
 * other instances are injected.
 */
internal class VehicleRepository(
    internal val lordedexImpl: LordedexImpl,
    private val createAsyncRequestFactory: CreateAsyncRequestFactory,
    internal val analyticsHandler: AnalyticsHandler,
    val networking: NetworkingBaseImpl<RetrofitCalls> = NetworkingBaseImpl(
        RetrofitCalls::class.java,
        lordedexImpl.retrofitClient,
        analyticsHandler
    ),
    internal val fallbackHandler: FallbackHandler = FallbackHandlerImpl.getInstance(analyticsHandler),
    private val paginatedVehicleDocumentsObservableFactory: PaginatedVehicleDocumentsObservableFactory =
        PaginatedVehicleDocumentsObservableFactory(
            NetworkExecutorHelper(analyticsHandler),
            networking.retrofitCalls
        ),
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    companion object {
        /**
         * Log tag used by getExceptionHandler.
         */
        private const val TAG = "VehicleRepository"

        /**
         * Wait in milliseconds before syncVehicleConditions starts sending. The default is 1 000
         * ms.
         */
        internal const val CONDITION_SYNC_DEFAULT_DELAY = 1000L
        /**
         * 30 * 1000 = 30 000 ms (30 s). No method of this class reads it; internal callers can
         * pass it as a longer syncDelay.
         */
        internal const val CONDITION_SYNC_RETRY_DELAY = 30 * 1000L
    }

    /**
     * Null means the types have not been loaded yet. getVehicleTypes fills it after its first
     * successful load and serves every later call from it. Nothing in this class resets it.
     */
    internal var cachedVehicleTypes: List<VehicleType>? = null

    /**
     * The same RetrofitCalls instance that networking wraps, so calls built from it are run by
     * networking.execute.
     */
    val retrofitCalls: RetrofitCalls = networking.retrofitCalls
    /**
     * Read once when the repository is built. It is then passed as the base URL to most endpoint
     * calls here.
     */
    internal val microServiceBaseUrl: String = ApiGatewayUrlProvider.getInstance().provideUrl()

    /**
     * Keyed by vehicle id. Each entry carries the profile mode it was fetched for, because
     * getVehiclePricing stamps the mode before caching. A lookup in another mode therefore misses.
     * initCache and refreshPricing replace the whole map.
     */
    internal var pricingCache: MutableMap<Long, PricingInfo> = mutableMapOf()

    // Vehicle marker repo
    @Volatile
    private var vehicleMarkerUrlList: MutableList<VehicleMarkerUrl> = ArrayList()
    /**
     * Filled from Firebase. A key with a null value means the vehicle id is known but its marker
     * type has not arrived yet. getVehicleMarkerUrl returns null both in that case and for unknown
     * ids.
     */
    internal var vehicleIdToMarkerMap: MutableMap<Long, VehicleMarkerType?> = mutableMapOf()
    /**
     * Holds one Firebase observable per vehicle id. The list is disposed and rebuilt each time the
     * id list changes.
     */
    private var vehicleMarkerObservableList: MutableList<Observable?> = ArrayList()
    /**
     * Detaches the listener most recently registered on the marker-id path. It is invoked before a
     * new listener is added, so this field never tracks more than one.
     */
    private var vehicleMarkerIdsListenerRemover: (() -> Unit)? = null
    /**
     * Handle of the last condition-sync run. syncVehicleConditions checks it so a second run is
     * not started while one is still active.
     */
    internal var vehicleConditionSyncJob: Job? = null

    // Coroutine variables
    internal val vehicleConditionDao = lordedexImpl.lordedexDatabase.vehicleConditionDao
    /**
     * Parent of every coroutine launched through scope. Cancelling it cancels them all.
     */
    private val vehicleRepositoryJob = Job()
    /**
     * The injected dispatcher defaults to Dispatchers.Default. Most launches below override it
     * with Dispatchers.IO and switch to Dispatchers.Main before invoking callbacks.
     */
    internal val scope = CoroutineScope(vehicleRepositoryJob + dispatcher)

    /**
     * The listener lets the cache manager pull fresh damage info and push damages recorded offline
     * through this repository's network calls. NetworkAdapter.isOnline() is evaluated here, once,
     * when the repository is constructed.
     */
    internal var damageInfoCacheManager = DamageInfoCacheManager.getInstance(
        lordedexImpl.damageDao, NetworkAdapter.isOnline(),
        object : DamageInfoCacheManager.DamageInfoCacheManagerListener {
            // Always forces the network path (executeNetworkRequest = true), so the result is
            // fetched rather than read back from the cache. Because rentalId is passed along, the
            // fetched result is also persisted through saveDamageInfo.
            override fun fetchDamageInfo(
                vehicleId: Long,
                rentalId: Long,
                catch: (Error) -> Unit,
                complete: (DamageInfo) -> Unit
            ) {
                getDamageInformation(
                    vehicleId,
                    rentalId,
                    catch,
                    complete,
                    executeNetworkRequest = true
                )
            }

            // Converts the damages queued offline in data.newDamages into a single
            // DamageModelRequest. For example, two queued damages produce one request holding two
            // Damage entries, each with its own location and type.
            override fun submitDamageInfo(
                damageEntity: DamageEntity,
                catch: (Error) -> Unit,
                complete: () -> Unit
            ) {
                damageEntity.let { cacheItem ->
                    val damagesToSubmit = cacheItem.data.newDamages
                    // When nothing is queued, no request is made. complete fires at once, so the
                    // cache manager can still treat the entry as handled.
                    if (damagesToSubmit.isNotEmpty()) {
                        // Starts from an empty map and then fills the damages list, one entry per
                        // queued item.
                        val submitRequest = DamageModelRequest(
                            cacheItem.vehicleId,
                            emptyMap()
                        ).apply {
                            damagesToSubmit.forEach { reportItem ->
                                damages.add(
                                    DamageModelRequest.Damage(
                                        location = reportItem.location,
                                        type = reportItem.type
                                    )
                                )
                            }
                        }
                        // A network failure goes to catch. complete runs only after the create
                        // call returns.
                        createAsyncRequestImpl(
                            catch,
                            complete,
                            body = {
                                networking.execute(
                                    retrofitCalls.createVehicleTorreTix(
                                        microServiceBaseUrl,
                                        Role.CUSTOMER,
                                        submitRequest
                                    )
                                )
                            }
                        )
                    } else {
                        // No new damages, nothing to submit
                        complete.invoke()
                    }
                }
            }
        }
    )

    /**
     * On a cache hit, complete is called synchronously and a DummyRequest is returned. Otherwise
     * every page is loaded and cached before complete. For example, the first call goes to the
     * network, and a second call returns the same list without any request.
     */
    fun getVehicleTypes(catch: (Error) -> Unit, complete: (List<VehicleType>) -> Unit): Request {
        // Copied to a local so the null check and the use see the same value.
        val vehicleTypes = cachedVehicleTypes
        return if (vehicleTypes == null) {
                // The wrapping complete stores the list before forwarding it. The cache is
                // therefore set only on success; after a failure it stays null and the next call
                // retries.
                createAsyncRequestFactory.createAsyncRequest(
                    catch,
                    { fetchedVehicleTypes: List<VehicleType> -> cachedVehicleTypes = fetchedVehicleTypes; complete(fetchedVehicleTypes) }
                ) {
                // The observable's own complete is a no-op. The list returned by allSync is what
                // reaches the wrapping complete.
                PaginatedVehicleTypeObservable(
                    this,
                    catch,
                    {}
                )
                .allSync()
            }
        } else {
            complete(vehicleTypes)
            DummyRequest()
        }
    }

    /**
     * Fetches a single page and is used by the paginated observable. The role comes from
     * lordedexImpl.getRole(), whereas most calls here send Role.CUSTOMER.
     */
    internal fun getVehicleTypes(page: Long, pageSize: Long): Paginated<VehicleType> {
        return networking.execute(retrofitCalls.getVehicleTypes(
            microServiceBaseUrl,
            page,
            pageSize,
            lordedexImpl.getRole()
        ))
    }

    /**
     * Loads every page of one document type for a vehicle through the factory. Only the list
     * returned by allSync reaches complete. The result is not cached.
     */
    fun getVehicleDocuments(
        vehicleId: Long,
        documentType: VehicleDocument.VehicleDocumentType,
        catch: (Error) -> Unit,
        complete: (List<VehicleDocument>) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(
            catch, complete, {
                paginatedVehicleDocumentsObservableFactory.create(
                    vehicleId,
                    documentType,
                    catch,
                    {}
                ).allSync()
            }
        )
    }

    /**
     * Pricing is cached per vehicle id and profile mode.
     */
    fun getVehiclePricing(
        vehicle: Vehicle,
        profileMode: Customer.ProfileMode,
        catch: (Error) -> Unit,
        complete: (PricingInfo) -> Unit
    ): Request {
        // A hit requires the stored mode to equal profileMode. For example, vehicle 42 cached in
        // mode A and requested in mode B triggers a new fetch, and the entry is then overwritten
        // with the mode B price.
        pricingCache[vehicle.id]?.let {
            if (it.mode == profileMode) {
                complete.invoke(it)
                return DummyRequest()
            }
        }

        // When no customer is logged in, 0L is used, which is sent as "0".
        val customerId = if (lordedexImpl.isCustomerLoggedIn()) lordedexImpl.getLoggedInCustomer()?.id else 0L

        // The cache is written only in the success path, after the mode has been stamped on the
        // result.
        return createAsyncRequestFactory.createAsyncRequest(
            `catch` = catch,
            complete = { pricingInfo: PricingInfo ->
                pricingInfo.mode = profileMode
                pricingCache[vehicle.id] = pricingInfo
                complete.invoke(pricingInfo)
            },
            body = {
                networking.execute(
                    retrofitCalls.getPricingInfo(
                        microServiceBaseUrl,
                        vehicle.id,
                        customerId.toString(),
                        profileMode.value
                    )
                )
            }
        )
    }

    /**
     * The body fetches the vehicle itself, and the request-level complete is empty. The caller's
     * complete is handed to FuelCardsCallback together with the fetched vehicle, and that callback
     * is run through runOnMainThread.
     */
    fun getFuelCards(
        vehicleId: Long,
        catch: (Error) -> Unit,
        complete: (List<FuelCard>) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(
            `catch` = catch,
            complete = {},
            body = {
               val vehicle = networking.execute(retrofitCalls.getVehicle(vehicleId))

                createAsyncRequestFactory.runOnMainThread(FuelCardsCallback(complete, vehicle))
            }
        )
    }

    /**
     * Lookup happens in two steps: vehicle id to marker type (from Firebase), then marker type
     * name to URL (from the REST list). It returns null if the id is unknown, the type has not
     * arrived, or no URL has that name.
     */
    fun getVehicleMarkerUrl(vehicleId: Long): VehicleMarkerUrl? {
        return if (vehicleIdToMarkerMap.containsKey(vehicleId)) {
            vehicleIdToMarkerMap[vehicleId]?.let {
                // The URL list is replaced on every refresh; lastOrNull picks the last entry with a
                // matching name.
                vehicleMarkerUrlList.lastOrNull { markerUrl ->
                    markerUrl.name == it.name
                }
            }
        } else {
            null
        }
    }

    /**
     * Unlike getVehicleTypes, this uses the observable's all(). The caller's complete is wired
     * into the observable's callback, and the request-level complete discards its value.
     */
    fun getAvailableVehicleTypes(
        stationId: String,
        startDate: Date,
        endDate: Date,
        mode: Customer.ProfileMode,
        catch: (Error) -> Unit,
        complete: (List<AvailableVehicleTypeDetail>) -> Unit
    ): Request {
        return createAsyncRequestImpl(
            catch,
            { _ -> },
            body = {
                val availableVehicleTypesPaginatedObservable = PaginatedAvailableVehicleTypeDetailsObservable(
                    this,
                    stationId,
                    startDate,
                    endDate,
                    mode,
                    catch,
                    { availableVehicleTypes -> complete(availableVehicleTypes) }
                )
                availableVehicleTypesPaginatedObservable.all()
            }
        )
    }

    /**
     * Fetches a single page. Dates are sent as date-time strings. stationId and vehicleTypeId may
     * be null to leave those filters out.
     */
    internal fun getAvailableVehicleTypes(pageNumber: Long, pageSize: Long, startDate: Date, endDate: Date,
                                          stationId: String? = null, vehicleTypeId: String? = null,
                                          mode: Customer.ProfileMode): Paginated<AvailableVehicleTypeDetail> {
        return networking.execute(
            retrofitCalls.getAvailableVehicleTypes(microServiceBaseUrl, pageNumber, pageSize, Role.CUSTOMER,
                startDate.convertToDateTimeString(), endDate.convertToDateTimeString(), stationId, vehicleTypeId,
                mode.value)
        )
    }

    /**
     * The work is done by MultiDayPricingPackagesFetch, which receives the vehicle, the services
     * and this repository as the request body.
     */
    fun getMultiDayPricingPackages(
        vehicle: Vehicle,
        multiDayServices: List<Service>,
        catch: (Error) -> Unit,
        complete: (List<MultiDayPricingPackage>) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(
            `catch` = catch,
            complete = complete,
            body = MultiDayPricingPackagesFetch(vehicle, multiDayServices, this)
        )
    }

    /**
     * Same pattern as getMultiDayPricingPackages, with duration also passed to the body action.
     */
    fun fetchFinalMultiDayPrice(
        duration: Double,
        vehicle: Vehicle,
        multiDayServices: List<Service>,
        catch: (Error) -> Unit,
        complete: (AvailableVehicleTypeDetail) -> Unit
    ): Request {
        return createAsyncRequestFactory.createAsyncRequest(
            `catch` = catch,
            complete = complete,
            body = FetchFinalMultiDayPriceAction(vehicle, multiDayServices, this, duration)
        )
    }

    /**
     * Reads the cache first. The returned Job lets the caller cancel the work. Any exception, from
     * the DAO or the network, reaches catch on the main thread through the exception handler.
     */
    internal fun fetchVehicleConditionData(
        vehicleId: Long,
        catch: (Error) -> Unit = {},
        complete: (VehicleConditionDetails) -> Unit = {}
    ): Job {
        return scope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            createAsyncRequestFactory.runOnMainThread { catch.invoke(Error(throwable)) }
        }) {
            // A cached entry is returned as is, without contacting the network or refreshing it.
            val cachedVehicleCondition = vehicleConditionDao.getVehicleCondition(vehicleId)
            if (cachedVehicleCondition != null) {
                withContext(Dispatchers.Main, FetchVehicleConditionUpdated(complete, cachedVehicleCondition))
            } else {
                // On a cache miss, conditions are fetched from the backend and converted to
                // details.
                val vehicleConditions =
                    networking.execute(
                        retrofitCalls.getVehicleConditions(microServiceBaseUrl, vehicleId),
                    ).getVehicleConditionDetails()
                // rentalId falls back to 0 when there is no current rental. The entry is stored
                // with isSynced = false.
                val conditionsEntity = VehicleConditionEntity(
                    rentalId = lordedexImpl.getRental()?.id ?: 0,
                    vehicleId = vehicleId,
                    data = vehicleConditions,
                    isSynced = false
                )
                // Stored before complete, so a later call finds it in the cache.
                vehicleConditionDao.addVehicleCondition(vehicleCondition = conditionsEntity)
                withContext(Dispatchers.Main, FetchVehicleConditionInternal(complete, vehicleConditions))
            }
        }
    }

    /**
     * The default arguments are evaluated on each call, so they capture the current time and the
     * current LocationUtil.latLng.
     */
    internal fun postVehicleConditions(
        report: VehicleConditionReportInternal,
        appReportedDateTime: String = Date().convertToDateTimeString(),
        latitude: Double = LocationUtil.latLng.latitude,
        longitude: Double = LocationUtil.latLng.longitude,
        catch: (Error) -> Unit = {},
        complete: () -> Unit = {}
    ): Job {
        return scope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            createAsyncRequestFactory.runOnMainThread { catch.invoke(Error(throwable)) }
        }) {
            lordedexImpl.getRental().let {
                // A missing, completed or cancelled rental, or a rental without a vehicle, throws
                // here. The handler then routes the error to catch, and nothing is stored or sent.
                if (it == null || it.isCompleted || it.isCancelled || it.vehicle == null) {
                    throw SdkException(SdkErrorCode.ILLEGAL_VEHICLE_CONDITION_REPORT_SUBMISSION)
                }
                val rentalId = it.id
                // The guard above has already rejected a null vehicle.
                val vehicleId = it.vehicle!!.id
                // Edit the car condition report with the appReportedDateTime
                val reportWithDateTime = report.copy(
                    rentalId = rentalId,
                    appReportedDateTime = appReportedDateTime,
                    lat = latitude,
                    lng = longitude
                )
                // Update cache to persist newly submitted condition with synced status as false
                val cachedCondition = vehicleConditionDao.getVehicleCondition(vehicleId)
                // Only an existing cache entry is updated. The report is kept there as
                // unSyncedVehicleConditionReport, so it remains available for
                // syncVehicleConditions.
                cachedCondition?.let { pastCondition ->
                    val newCondition = pastCondition.copy(
                        data = pastCondition.data.copy(
                            unSyncedVehicleConditionReport = reportWithDateTime
                        ),
                        isSynced = false
                    )
                    vehicleConditionDao.addVehicleCondition(vehicleCondition = newCondition)
                }
                // Offline with no cache entry, there is nowhere to hold the report, so the call
                // fails. Offline with a cache entry, sending is skipped and complete still runs.
                if (cachedCondition == null && !NetworkAdapter.isOnline()) {
                    throw SdkException(SdkErrorCode.NETWORK_OFFLINE_ERROR)
                }
                // If the network is available, submit the condition to backend
                if (NetworkAdapter.isOnline()) {
                    // When online, the report is sent right away.
                    val response: VehicleConditionReportResponse = networking.execute(
                        retrofitCalls.sendVehicleIncidents(microServiceBaseUrl, reportWithDateTime)
                    )
                    // If there was no cache entry, nothing is cached from the response.
                    updateVehicleConditionCache(cachedCondition, response)
                }
                // Reached after both the online and the offline-with-cache paths.
                withContext(Dispatchers.Main) {
                    complete()
                }
            }
        }
    }

    /**
     * Loads every page of marker URLs for one resolution. The observable's complete is a no-op.
     */
    private fun getVehicleMarkersSync(resolution: String, catch: (Error) -> Unit): List<VehicleMarkerUrl> {
        return PaginatedVehicleMarkersObservable(
            resolution,
            this,
            catch,
            {}
        ).allSync()
    }

    /**
     * Fetches a single page. Unlike most endpoints here, no base URL is passed.
     */
    internal fun getVehicleMarkers(pageNumber: Long, pageSize: Long, resolution: String): Paginated<VehicleMarkerUrl> {
        return networking.execute(retrofitCalls.getVehicleMarkers(pageNumber, pageSize, resolution))
    }

    /**
     * With executeNetworkRequest true, it fetches locations, types and reports and combines them.
     * With false, it reads the local cache for the rental and vehicle. Every path returns a
     * DummyRequest.
     */
    fun getDamageInformation(
        vehicleId: Long,
        rentalId: Long?,
        catch: (Error) -> Unit,
        complete: (DamageInfo) -> Unit,
        executeNetworkRequest: Boolean
    ): Request {
        if (executeNetworkRequest) {
            // Each of these is written by exactly one of the three callbacks below.
            var types: List<DamageInfo.Type>? = null
            var locations: List<DamageInfo.Location>? = null
            var reports: List<DamageInfo.Report>? = null

            // Completes once locations, types and reports have all been fetched
            fun onFetched(
                typesList: List<DamageInfo.Type>? = types,
                locationsList: List<DamageInfo.Location>? = locations,
                reportsList: List<DamageInfo.Report>? = reports
            ) {
                // The default arguments read the current variable values at call time. For
                // example, if locations arrive first, then types, then reports, the first two
                // calls do nothing and the third builds the DamageInfo.
                if(typesList != null && locationsList != null && reportsList != null) {

                    val result = DamageInfo(
                        types = typesList,
                        locations = locationsList,
                        reports = reportsList
                    )

                    // complete is invoked before saving. The save itself is asynchronous and
                    // happens only when rentalId is non-null.
                    complete.invoke(result)

                    saveDamageInfo(vehicleId, rentalId, result)
                }
            }

            // The three requests are started without waiting on each other, and their completion
            // order does not matter. Each failing request calls catch, so catch can fire more than
            // once, and complete then never fires.
            getDamageLocations(
                catch,
                { locationsPage ->
                    locations = locationsPage.results
                    onFetched()
                }
            )
            getDamageTypes(
                catch,
                { typesPage ->
                    types = typesPage.results
                    onFetched()
                }
            )

            getDamageReports(
                vehicleId,
                catch,
                { reportsList ->
                    reports = reportsList
                    onFetched()
                }
            )

        } else {
            // Without a rentalId the cache cannot be keyed, so this is reported as an offline
            // error.
            if (rentalId == null) {
                catch.invoke(Error(SdkException(SdkErrorCode.NETWORK_OFFLINE_ERROR)))
            } else {
                // Exceptions raised during the cache read are logged and passed to catch through
                // getExceptionHandler.
                scope.launch(getExceptionHandler(catch)) {
                    val damageInfo = damageInfoCacheManager.getDamageInfo(rentalId, vehicleId)
                    // A missing cache entry is also reported as an offline error.
                    if(damageInfo == null) {
                        withContext(Dispatchers.Main) {
                            catch.invoke(Error(SdkException(SdkErrorCode.NETWORK_OFFLINE_ERROR)))
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            complete(damageInfo)
                        }
                    }
                }
            }
        }

        return DummyRequest()
    }

    /**
     * Logs the exception under TAG and forwards it, wrapped in an Error, to catchFunc. With the
     * default no-op, the exception is only logged.
     */
    private fun getExceptionHandler(catchFunc: (Error) -> Unit = {}): CoroutineExceptionHandler {
        return CoroutineExceptionHandler { _, exception ->
            Timber.tag(TAG).e(exception)

            catchFunc.invoke(Error(exception))
        }
    }

    /**
     * Fetches the damage-location catalogue for the customer role as a single Paginated result.
     */
    fun getDamageLocations(catch: (Error) -> Unit, complete: (Paginated<DamageInfo.Location>) -> Unit): Request {
        return createAsyncRequestFactory.createAsyncRequest(
            `catch` = catch,
            complete = complete,
            body = {
                networking.execute(retrofitCalls.getDamageLocations(microServiceBaseUrl, Role.CUSTOMER))
            }
        )
    }

    /**
     * Fetches the damage-type catalogue for the customer role as a single Paginated result.
     */
    fun getDamageTypes(catch: (Error) -> Unit, complete: (Paginated<DamageInfo.Type>) -> Unit): Request {
        return createAsyncRequestFactory.createAsyncRequest(
            `catch` = catch,
            complete = complete,
            body = {
                networking.execute(retrofitCalls.getDamageTypes(microServiceBaseUrl, Role.CUSTOMER))
            }
        )
    }

    /**
     * Fetches the reports for one vehicle. The id is sent as a string.
     */
    fun getDamageReports(vehicleId: Long, catch: (Error) -> Unit, complete: (List<DamageInfo.Report>) -> Unit): Request {
        return createAsyncRequestFactory.createAsyncRequest(
            `catch` = catch,
            complete = complete,
            body = {
                networking.execute(retrofitCalls.getDamageReports(microServiceBaseUrl,
                    vehicleId.toString(), Role.CUSTOMER))
            }
        )
    }

    /**
     * When online, it posts the damages and refreshes the cached reports. When offline, it queues
     * the damages in DamageInfoCacheManager for a later submitDamageInfo.
     */
    fun createVehicleTorreTix(vehicleId: Long, damageLocationToDamageTypes: Map<DamageInfo.Location, DamageInfo.Type>,catch: (Error) -> Unit, complete: () -> Unit): Request {
        // An empty map fails synchronously without any request.
        if (damageLocationToDamageTypes.isEmpty()) {
            catch.invoke(Error(Exception("Empty list of damages")))
            return DummyRequest()
        }

        // Connectivity is checked once, here, to pick the path.
        if(NetworkAdapter.isOnline()) {
            return createAsyncRequestFactory.createAsyncRequest(
                `catch` = catch,
                complete = { reports: List<DamageInfo.Report> ->
                    lordedexImpl.getRental()?.let { rental ->
                        scope.launch {
                            // The cache is refreshed only if an entry already exists: cached types
                            // and locations are kept, reports are replaced by the server list, and
                            // the entry is marked synced. When there is no current rental, the
                            // code skips the cache and invokes complete at once.
                            damageInfoCacheManager.getDamageInfo(rental.id, vehicleId)?.let { cachedInfo ->
                                damageInfoCacheManager.addDamageInfo(
                                    DamageEntity(
                                        rentalId = rental.id,
                                        vehicleId = vehicleId,
                                        data = DamageInfo(
                                            types = cachedInfo.types,
                                            locations = cachedInfo.locations,
                                            reports = reports
                                        ),
                                        isSynced = true
                                    )
                                )
                            }
                            // complete runs on the main thread after the cache write, and also
                            // when no cache entry existed.
                            withContext(Dispatchers.Main) {
                                complete.invoke()
                            }
                        }
                    } ?: complete.invoke()
                },
                body = {
                    networking.execute(retrofitCalls.createVehicleTorreTix(
                        microServiceBaseUrl,
                        Role.CUSTOMER,
                        DamageModelRequest(vehicleId, damageLocationToDamageTypes))
                    )
                }
            )
        } else {
            // With no current rental, nothing is queued but complete still fires.
            // getLoggedInCustomer()!! throws when no customer is logged in; the handler then calls
            // catch, and complete is skipped.
            scope.launch(getExceptionHandler(catch)) {
                lordedexImpl.getRental()?.let {  rental->

                    damageInfoCacheManager.addNewDamages(
                        rentalId = rental.id,
                        vehicleId = vehicleId,
                        customerId =  lordedexImpl.getLoggedInCustomer()!!.id,
                        newDamages = damageLocationToDamageTypes
                    )
                }

                withContext(Dispatchers.Main) {
                    complete.invoke()
                }
            }

            // The offline path returns a DummyRequest.
            return DummyRequest()
        }
    }

    /**
     * Wraps update in VehicleMarkerTypeForwarder for the per-vehicle Firebase observable.
     */
    private fun observeVehicleMarkerTypes(
        vehicleId: Long?,
        catch: (Error) -> Unit,
        update: (VehicleMarkerType?) -> Unit): Observable {
        return MutableVehicleMarkerFirebaseObservable(
            vehicleId,
            catch,
            VehicleMarkerTypeForwarder(update)
        )
    }

    /**
     * complete fires on every change to the id list, not just once. If there is no database
     * reference, nothing happens and complete never fires.
     */
    private fun getVehicleMarkerTypesVehicleIds(catch: (Error) -> Unit, complete: (List<Long>) -> Unit) {
        FirebaseUtil.FIREBASE_MANAGER.databaseReference?.let { databaseReference ->
            val vehicleMarkerIds = databaseReference.child(FirebaseUtil.rootFirebasePath +
                FirebaseUtil.vehicleMarkerTypesToVehicleIdsFirebasePath)
            // Asks Firebase to keep this path cached locally and up to date.
            vehicleMarkerIds.keepSynced(true)
            // Detaches the previous listener before adding a new one.
            vehicleMarkerIdsListenerRemover?.invoke()
            val listener = vehicleMarkerIds.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // mapNotNull drops children whose value reads as null.
                    complete(snapshot.children.mapNotNull { it.getValue(Long::class.java) })
                }

                // Cancellation is ignored and catch is not invoked.
                override fun onCancelled(error: DatabaseError) {
                }
            })
            // Captures this path and this listener, so the next call detaches exactly this one.
            vehicleMarkerIdsListenerRemover = { vehicleMarkerIds.removeEventListener(listener) }
        }
    }

    /**
     * Creates the Firebase vehicle observable for these service ids. Nothing here keeps the
     * result.
     */
    fun createVehicleObservable(carsharingServices: Set<Service>) {
        VehicleFirebaseObservable.create(carsharingServices.map { it.id })
    }

    /**
     * Returns a live observable that reports through vehicleObservableCallback.
     */
    fun observeVehicles(
        carsharingServices: Set<Service>,
        vehicleObservableCallback: VehicleObservableCallbacks
    ): Observable {
        return MutableVehicleFirebaseObservable(carsharingServices.map { it.id }, vehicleObservableCallback)
    }

    /**
     * Does nothing unless the marker-type setting is enabled.
     */
    fun createVehicleMarkerObservables() {
        if (lordedexImpl.settings.isVehicleMarkerTypeEnabled) {
            // Old per-vehicle observers are disposed before the rebuild.
            vehicleMarkerObservableList.forEach { it?.dispose() }

            // Refreshes the marker URL list without reporting anything; errors are swallowed.
            getVehicleMarkersUrls(
                catch = {},
                complete = {}
            )
            // Every change to the id list disposes and recreates the per-vehicle observers. Each
            // id is first entered into the map with a null marker type.
            getVehicleMarkerTypesVehicleIds(
                catch = {},
                complete = {
                    vehicleMarkerObservableList.forEach { observable -> observable?.dispose() }
                    vehicleMarkerObservableList.clear()
                    it.forEach { id ->
                        vehicleIdToMarkerMap[id] = null

                        // Each observer writes its vehicle's latest marker type into
                        // vehicleIdToMarkerMap.
                        vehicleMarkerObservableList.add(
                            observeVehicleMarkerTypes(
                                vehicleId = id,
                                catch = {},
                                update = { markerType -> vehicleIdToMarkerMap[id] = markerType }
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * The resolution depends on the device density. The loaded list replaces vehicleMarkerUrlList
     * as a whole.
     */
    private fun getVehicleMarkersUrls(catch: (Error) -> Unit, complete: () -> Unit): Request {
        val resolution = lordedexImpl.getDensityForDevice()

        return createAsyncRequestImpl(
            catch,
            complete,
            body = {
                getVehicleMarkersSync(resolution, catch)
                    .also { vehicleMarkerUrlList = it.toMutableList() }
            })
    }

    /**
     * The outcome comes from the hardware manager's callbacks, not from the request's own
     * complete, which discards its value. isLastLock is forwarded unchanged.
     */
    fun lockVehicle(
        vehicle: Vehicle,
        catch: (Error) -> Unit,
        complete: () -> Unit,
        isLastLock: Boolean = false
    ): Request {
        return createAsyncRequestImpl(
            catch,
            { _ -> },
            body = {
                    lordedexImpl.hardwareManager.let {
                        val vehicleVendor = vehicle.hardwareVendor
                        // Without a hardware vendor, catch is called and no hardware call is made.
                        if (vehicleVendor == null) {
                            catch.invoke(Error(Exception("Hardware provider not configured on vehicle")))
                        } else {
                            // Success forwards to complete. Errors go to LockVehicleErrorCallback,
                            // which receives this repository, the vehicle, catch and complete.
                            it.lock(vehicleVendor, vehicle.id,
                                LockVehicleErrorCallback(this, vehicle, catch, complete),
                                { complete.invoke() },
                                isLastLock
                            )
                        }
                    }
            })
    }

    /**
     * Sync incidents which are not yet synced
     */
    internal fun syncVehicleConditions(complete: () -> Unit = {}, syncDelay: Long = CONDITION_SYNC_DEFAULT_DELAY) {
        // While a run is active, the call does nothing and its complete is never invoked.
        if (vehicleConditionSyncJob == null || vehicleConditionSyncJob?.isActive == false) {
            vehicleConditionSyncJob = scope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
                Timber.e(throwable)
            }) {
                // Waits syncDelay milliseconds (1 000 by default) before reading the DAO.
                delay(syncDelay)
                // Sends are made one at a time. The first failure stops the remaining sends and is
                // only logged, and complete is not called. Entries without an unsynced report are
                // skipped.
                vehicleConditionDao.getUnSyncedConditions().forEach { unsyncedCondition ->
                    unsyncedCondition.data.unSyncedVehicleConditionReport?.let { report ->
                        val response: VehicleConditionReportResponse = networking.execute(
                            retrofitCalls.sendVehicleIncidents(microServiceBaseUrl, report)
                        )
                        // Appends the response's conditions to the entry and marks it synced.
                        updateVehicleConditionCache(unsyncedCondition, response)
                    }
                }
                withContext(Dispatchers.Main) {
                    complete()
                }
            }
        }
    }

    /**
     * Mirrors lockVehicle. The error path is unlockVehicleBleErrorHandler, which also receives
     * isInstantRental.
     */
    fun unlockVehicle(
        carsharingImpl: CarsharingImpl,
        vehicle: Vehicle,
        isInstantRental: Boolean,
        catch: (Error) -> Unit,
        complete: () -> Unit
    ): Request {
        return createAsyncRequestImpl(
            catch,
            { _ -> },
            body = {
                    lordedexImpl.hardwareManager.let {
                        val vehicleVendor = vehicle.hardwareVendor
                        if (vehicleVendor == null) {
                            catch.invoke(Error(Exception("Hardware provider not configured on vehicle")))
                        } else {
                            it.unlock(
                                vehicleVendor,
                                vehicle.id,
                                unlockVehicleBleErrorHandler(this, isInstantRental, vehicle, catch, complete),
                                { complete.invoke() }
                            )
                        }
                    }
            })
    }

    /**
     * The operation value is lowercased using the default locale. executeWithoutResult produces no
     * body, so complete receives no arguments.
     */
    fun updateDoorStatus(vehicleId: String, operation: Operation, catch: (Error) -> Unit, complete: () -> Unit): Request {
        return createAsyncRequestFactory.createAsyncRequest(
            `catch` = catch,
            complete = { complete.invoke() },
            body = {
                networking.executeWithoutResult(
                    retrofitCalls.updateDoorStatus(
                        microServiceBaseUrl, vehicleId, Role.CUSTOMER,
                        UpdateDoorStatusRequest(operation.value.lowercase(Locale.getDefault())))
                )
            }
        )
    }

    /**
     * Clears all cached prices synchronously.
     */
    fun initCache() {
        pricingCache = mutableMapOf()
    }

    /**
     * Clears the pricing cache inside the async body, then calls complete.
     */
    fun refreshPricing(catch: (Error) -> Unit, complete: () -> Unit): Request {
        return createAsyncRequestImpl(
            `catch` = catch,
            complete = complete,
            body = {
                    pricingCache = mutableMapOf()
            })
    }

    /**
     * A null rentalId only logs. Otherwise the info is persisted asynchronously as synced, and
     * failures are only logged.
     */
    internal fun saveDamageInfo(vehicleId: Long, rentalId: Long?, damageInfo: DamageInfo) {
        rentalId?.let {
            scope.launch(getExceptionHandler()) {
                damageInfoCacheManager.addDamageInfo(
                    DamageEntity(
                        rentalId = rentalId,
                        vehicleId = vehicleId,
                        data = damageInfo,
                        isSynced = true
                    )
                )
            }
        } ?: run {
            Timber.e("Error saving damage info to database")
        }
    }

    internal suspend fun updateVehicleConditionCache(
        cachedCondition: VehicleConditionEntity?,
        result: VehicleConditionReportResponse
    ) {
        // Without a cached entry, nothing is written. Null lists count as empty: existing [a, b]
        // plus response [c] gives [a, b, c].
        cachedCondition?.let { pastCondition ->
            val newCondition = pastCondition.copy(
                data = pastCondition.data.copy(
                    existingConditions = pastCondition.data.existingConditions.orEmpty()
                        .plus(result.vehicleConditions.orEmpty())
                ),
                isSynced = true
            )
            vehicleConditionDao.addVehicleCondition(vehicleCondition = newCondition)
        }
    }

    internal fun clearConditionsCacheForRental(rentalId: Long) {
        // Runs as fire-and-forget on IO; errors are only logged.
        scope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            Timber.e(throwable)
        }) {
            vehicleConditionDao.deleteConditionsCacheForRental(rentalId = rentalId)
        }
    }

    internal fun clearAllVehicleConditionsCache() {
        // Deletes every cached vehicle condition as fire-and-forget on IO; errors are only logged.
        scope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, throwable ->
            Timber.e(throwable)
        }) {
            vehicleConditionDao.clearAll()
        }
    }

    /**
     * Reapplies the current service ids to every registered mutable vehicle observable.
     */
    fun recreateVehicleObservers(carsharingServices: Set<Service>) {
        val carsharingServicesIdValues = carsharingServices.map { it.id }

        MutableFirebaseObservables.getMutableVehicleObservables()
                .forEach {
                    it.recreateObservable(carsharingServicesIdValues)
                }
    }
}
