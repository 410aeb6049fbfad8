/*
 * Collects SDK analytics events, tags them with device, session and customer data, and uploads
 * them in batches through the Lordedex network layer. The companion holds process-wide state: the
 * single instance, device info, session id, event buffer, batch size and reporting interval.
 * create must run first, because getInstance throws until it has. Public send methods build a
 * payload through the commonEvent overloads, which merge in getAdditionalData and then either
 * buffer the event or, for the ERROR category, send it at once. Buffered events are flushed when a
 * batch fills, when a reportingInterval timer fires on the analyticEventsHandler thread, or when
 * the customer is cleared, and AnalyticsHandlerImpl forwards the public interface to the
 * singleton.
 */
package com.lordedex.api.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.lyft.kronos.AndroidClockFactory
import com.lordedex.api.analytics.impl.responses.AnalyticsApplicationData
import com.lordedex.api.analytics.impl.responses.AnalyticsDeviceContext
import com.lordedex.api.analytics.impl.responses.AnalyticsDeviceInfo
import com.lordedex.api.analytics.impl.responses.AnalyticsLog
import com.lordedex.api.analytics.impl.responses.AnalyticsLogEvent
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.impl.networking.ParallelAsyncRequestImpl
import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.utils.BackgroundHandler
import com.lordedex.api.impl.utils.DateUtil
import com.lordedex.api.impl.utils.LocationUtil
import com.lordedex.api.impl.utils.serializeToMap
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.api.interfaces.models.AnalyticsEvent
import com.lordedex.api.utils.ClockProvider
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException

import kotlin.random.Random

import timber.log.Timber

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Call
import retrofit2.Response

import java.io.IOException
import java.net.URLDecoder
import java.util.Date
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

internal class Analytics {

    /**
     * Holds the id set by sendInitialAnalytics; -1 means no customer. That value keeps customer_id
     * out of event data and general_data, and makes sendBLEAnalytics buffer instead of sending.
     */
    private val currentCustomerId: AtomicLong = AtomicLong(-1)
    private val URL_ENCODING_FORMAT = "UTF-8"
    private val consumerLogsAPI = "/consumer_logs"
    private var uuid: String? = null
    /**
     * Set only when an event with subcategory app-foreground passes through
     * checkForegroundTimestamp. While it is null, getAdditionalData returns an empty map, so
     * events carry no device_id, location or customer_id.
     */
    private var foregroundTimeStamp: String? = null
    /**
     * Copied from the SDK settings by sendInitialAnalytics; until then it is false, so no location
     * is attached.
     */
    private var enableLocationCollection = false
    /**
     * Points at the bufferedEvents list that already has a pending delayed send. buffer compares
     * it by identity, so each list gets only one timer.
     */
    private var delayedBuffer: List<AnalyticsLogEvent>? = null

    companion object {
        private const val APP_FOREGROUND = "app-foreground"
        private const val FOREGROUND_TIMESTAMP_KEY = "foreground_timestamp"
        private const val DEVICE_ID_KEY = "device_id"
        private const val USER_LOCATION_KEY = "user_location"
        private const val CUSTOMER_ID = "customer_id"
        private const val MAX_ERROR_RESPONSE_LENGTH = 100
        private var advertisingId: String? = null
        const val dataPipelineSchemaVersion = 1
        var haveSentInitialData = false
        private lateinit var sessionId: String
        @SuppressLint("StaticFieldLeak")
        internal var instanceBacking: Analytics? = null
        var shouldUseAnalytics = false
        private lateinit var clockProvider: ClockProvider

        /**
         * Shared by all events waiting to be uploaded. Adding, swapping and re-adding happen under
         * a lock on Analytics::class.java, and sendBufferedEvents replaces the list instead of
         * clearing it.
         */
        var bufferedEvents: MutableList<AnalyticsLogEvent> = mutableListOf()
        private lateinit var locale: String
        /**
         * Defaults that the response to sendInitialAnalytics may overwrite. batchSize is an event
         * count; reportingInterval is in seconds and is multiplied by 1000 in sendDelayed.
         */
        var batchSize: Int = 50
        var reportingInterval: Int = 60

        /**
         * Single background thread on which buffer and sendDelayed run their work, so buffer
         * checks and timer callbacks run one after another.
         */
        val analyticEventsHandler : BackgroundHandler = BackgroundHandler("AnalyticsEvents")
        var haveSetShouldUseAnalytics: Boolean = false

        internal var deviceInfo: AnalyticsDeviceInfo = AnalyticsDeviceInfo(
            android.os.Build.VERSION.RELEASE,
            android.os.Build.MODEL,
            android.os.Build.MANUFACTURER,
            1
        )

        private var analyticsJob = Job()
        /**
         * Main-thread scope used only for the advertising id lookup, which switches to
         * Dispatchers.IO for the blocking client calls.
         */
        private var scope = CoroutineScope(analyticsJob + Dispatchers.Main)

        /**
         * Throws IllegalStateException until create has run.
         */
        fun getInstance(): Analytics {
            return instanceBacking
                ?: throw IllegalStateException("Analytics object does not exist.")
        }

        @SuppressLint("HardwareIds")
        fun create(context: Context) {
            // The Kronos clock is set before generateSessionIdForCustomer is called below, because
            // that method reads ClockProvider.kronosClock.
            ClockProvider.kronosClock = AndroidClockFactory.createKronosClock(context).apply { syncInBackground() }
            // Each call replaces the instance and resets haveSentInitialData, so
            // sendInitialAnalytics may run again.
            instanceBacking = Analytics()
            haveSentInitialData = false
            generateUUID(context)
            getAdvertisingId(context)
            getLocale(context)
            sessionId = generateSessionIdForCustomer(-1)
        }

        @SuppressLint("HardwareIds")
        private fun generateUUID(context: Context) {
            val androidId = (Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) as String?).toString()
            // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID string always
            // yields the same device UUID; it is stored as both UUID and anonymous_id.
            val uuid = UUID.nameUUIDFromBytes(androidId.toByteArray()).toString()

            deviceInfo = deviceInfo.copy(UUID = uuid, anonymous_id = uuid)
        }

        private fun getLocale(context: Context) {
            // From API 24 the first entry of the configuration's locale list is used; older
            // versions read the single locale field. The result is sent as language in the session
            // creation payload.
            locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales.get(0).toString()
            } else {
                context.resources.configuration.locale.toString()
            }
        }

        private fun getTimeStamp(): String {
            // Uses the device clock via Date, not the Kronos clock used for session ids.
            val date = Date()
            return DateUtil.formatToDateTimeString(date, true)
        }

        private fun generateSessionIdForCustomer(customerId: Long): String {
            val currentTimestamp = ClockProvider.kronosClock.getCurrentTimeMs()
            val rand = (Long.MIN_VALUE..Long.MAX_VALUE).random(Random)
            // Long addition wraps on overflow, so any sum is valid. For example, customer -1, time
            // 1000 and random 5 give 1004, and its decimal string "1004" is what gets hashed. The
            // random term makes two sessions for the same customer in the same millisecond differ.
            val customerIdPlusTimeStamp = customerId.plus(currentTimestamp).plus(rand)

            // Generates a UUID from an MD5 hash of the customer ID, timestamp and a random value
            return UUID.nameUUIDFromBytes(customerIdPlusTimeStamp.toString().toByteArray()).toString()
        }

        private fun getAdvertisingId(context: Context, complete: () -> Unit = {}) {
            // After the first successful lookup the id is cached in the companion, so later calls
            // run complete at once. While it is still null, each call starts a new lookup.
            if (advertisingId == null) {
                determineAdvertisingId(context, complete)
            } else {
                complete()
            }
        }

        private fun determineAdvertisingId(context: Context, complete: () -> Unit) {
            val advertiser = AdvertisingIdClient(context.applicationContext)
            // The lookup runs in the Main scope but switches to IO for start and info. finish runs
            // in the finally block, so the client is released even when info throws.
            scope.launch {
                try {
                    withContext(Dispatchers.IO) {
                        advertiser.start()
                        val info = try {
                            advertiser.info
                        } finally {
                            advertiser.finish()
                        }

                        advertisingId = info.id
                        // complete runs on the main thread. Only IOException is caught, and on
                        // that path complete is not called, so callbacks such as
                        // getDeviceContext's fire only after a successful lookup.
                        withContext(Dispatchers.Main) {
                            complete()
                        }
                    }
                } catch (exception: IOException) {
                    timber.log.Timber.w("Can not determine Advertising ID: $exception")
                }

            }
        }
    }

    fun getDeviceContext(context: Context, complete: (AnalyticsDeviceContext) -> Unit) {
        // The device context is built only inside the callback, after the advertising id has been
        // resolved or found in the cache.
        getAdvertisingId(context) {
            complete(buildDeviceContext())
        }
    }
    private fun buildDeviceContext(): AnalyticsDeviceContext {
        // Works on a copy, so the shared deviceInfo is left unchanged; anonymous_id is reset to
        // the device UUID.
        return AnalyticsDeviceContext(deviceInfo.copy(advertising_id = advertisingId, anonymous_id = deviceInfo.UUID))
    }

    fun getDeviceUUID(context: Context): String {
        // Recomputes the UUID when deviceInfo still holds an empty one, so the caller gets a value
        // even if create never set it.
        if (deviceInfo.UUID.isEmpty()) {
            generateUUID(context)
        }
        return deviceInfo.UUID
    }

    internal fun getSessionId():String{
        return sessionId
    }

    /**
     * Flushes the buffer while the old customer id is still set, so those events are uploaded with
     * it; only then are the id and session reset.
     */
    internal fun clearCustomerIdAndPushBufferedEvents() {
        sendBufferedEvents()
        currentCustomerId.set(-1)
        sessionId = generateSessionIdForCustomer(-1)
    }

    internal fun clearSentInitialDataFlag() {
        haveSentInitialData = false
    }

    /**
     * buffer and sendInitialAnalytics both read these flags. Until this is called, events are
     * still collected but never uploaded.
     */
    internal fun enable(enable: Boolean) {
        shouldUseAnalytics = enable
        haveSetShouldUseAnalytics = true
    }


    internal enum class Category {
        UI_EVENT, ERROR, RESPONSE, STATE_CHANGE, APP_EVENT
    }

    internal fun <U> logNetworkError(
        call: Call<U>,
        error: Error,
        errorResponse: String?
    ) {
        val errorCode = error.errorCode
        // A missing error code is logged as the integer 0, while logNetworkResult passes the HTTP
        // status as a string, so errorCode can hold either type.
        networkErrorEvent(call, errorCode ?: 0, errorResponse)
    }

    internal fun <U> logNetworkResult(
        call: Call<U>,
        response: Response<U>,
        errorResponse: String?
    ) {
        if (response.isSuccessful) {
            // The decoded URL becomes the event's endpoint value. Requests to /consumer_logs are
            // skipped so that uploading analytics does not itself create more events.
            val endpoint = URLDecoder.decode(
                call.request().url.toString(),
                URL_ENCODING_FORMAT
            )
            if (!endpoint.contains(consumerLogsAPI)) {
                commonEvent(
                    "endpoint",
                    endpoint,
                    Category.RESPONSE,
                    "network_response_success",
                    null
                )
            }
        } else {
            networkErrorEvent(call, response.code().toString(), errorResponse)
        }
    }

    private fun <U> networkErrorEvent(
        call: Call<U>, errorCode: Any,
        errorResponseAsString: String?
    ) {

        // For example, a 250-character error body is stored as its first 100 characters under
        // error_message; a null body adds no key.
        val errorHashMap = mutableMapOf<String, Any>(
            "errorCode" to errorCode
        )

        errorResponseAsString?.let {
            errorHashMap["error_message"] = it.take(MAX_ERROR_RESPONSE_LENGTH)
        }

        val endpoint = URLDecoder.decode(
                call.request().url.toString(),
            URL_ENCODING_FORMAT
        )
        if (!endpoint.contains(consumerLogsAPI)) {
            commonEvent(
                "endpoint",
                endpoint,
                Category.RESPONSE,
                "network_response_error",
                errorHashMap,
                null
            )
        }
    }

    internal fun sendAnalytics(subcategory: String) {
        commonEvent(Category.UI_EVENT, subcategory)
    }

    /** Event Category: id. Tracks general events.
     */
    internal fun sendAnalytics(action: String, subcategory: String, code: Map<String, String>?) {
        // Goes through the five-argument commonEvent, which passes an empty map, so the event
        // holds only the id entry and getAdditionalData.
        commonEvent(
            "id",
            action,
            Category.UI_EVENT,
            subcategory,
            code
        )
    }

    internal fun sendAnalytics(action: String, subcategory: String, data: AnalyticsData, code: Map<String, String>?) {
        // Both branches produce the same data when the extra data is empty; the empty case just
        // skips passing the map.
        if(data.getAdditionalAnalyticsData().isEmpty()) {
            commonEvent(
                "id",
                action,
                Category.UI_EVENT,
                subcategory,
                code
            )
        } else {
            commonEvent(
                "id",
                action,
                Category.UI_EVENT,
                subcategory,
                data.getAdditionalAnalyticsData(),
                code
            )
        }
    }

    internal fun sendAnalytics(action: String, subcategory: String, data: Map<String, Any>, code: Map<String, String>?) {
        if(data.isEmpty()) {
            commonEvent(
                "id",
                action,
                Category.UI_EVENT,
                subcategory,
                code
            )
        } else {
            // The map is copied into AnalyticsData so the event gets the same data shape as the
            // AnalyticsData overload.
            val analyticsData = AnalyticsData()
            analyticsData.addAllEntries(data)
            commonEvent(
                "id",
                action,
                Category.UI_EVENT,
                subcategory,
                analyticsData.getAdditionalAnalyticsData(),
                code
            )
        }

    }

    internal fun logResponseStatus(action: String, subcategory: String, data: AnalyticsData) {
        commonEvent(
            "id",
            action,
            Category.RESPONSE,
            subcategory,
            data.getAdditionalAnalyticsData(),
            null
        )
    }

    internal fun sendAnalyticsError(action: String, subcategory: String, data: AnalyticsData) {
        // ERROR events bypass the buffer: sendOrBufferEventBasedOnCategory sends each one at once
        // in its own request.
        commonEvent("id", action, Category.ERROR, subcategory, data.getAdditionalAnalyticsData(), null)
    }

    internal fun sendBLEAnalytics(subcategory: String, data: AnalyticsData) {
        // BLE events use their own category "ble" and carry no id entry. getAdditionalData
        // overwrites any key of the same name in the passed data.
        val timestamp = getTimeStamp()
        val additionalData = data.getAdditionalAnalyticsData().toMutableMap()
        additionalData.putAll(getAdditionalData())
        val event = AnalyticsLogEvent(timestamp, "ble", subcategory, additionalData, mapOf())

        // With a customer set, the event is uploaded at once on the caller's thread; otherwise it
        // waits in the buffer.
        if (currentCustomerId.get() != (-1).toLong()) {
            sendEvents(listOf(event))
        } else {
            buffer(event)
        }
    }

    private fun getLocationData(): Map<String, String> {
        // Reads the current position from LocationUtil and returns the coordinates as strings
        // under lat and lng.
        val latLng = LocationUtil.latLng
        val lat = latLng.latitude.toString()
        val lng = latLng.longitude.toString()
        val locationData = mapOf(
            "lat" to lat,
            "lng" to lng
        )
        return locationData
    }

    private fun getAdditionalData() : Map<String, Any>{
        val customerId = currentCustomerId.get()
        val foregroundTimestamp = foregroundTimeStamp
        // Everything below depends on a foreground timestamp. For example, after an app-foreground
        // event with customer 42, every event gets foreground_timestamp, device_id and customer_id
        // 42, plus user_location when collection is on.
        val additionalData = foregroundTimestamp?.let {
            val ts = mutableMapOf<String, Any>()
            ts[FOREGROUND_TIMESTAMP_KEY] = it
            ts[DEVICE_ID_KEY] = deviceInfo.UUID

            if (enableLocationCollection){
                ts[USER_LOCATION_KEY] = getLocationData()
            }

            // The customer id is only added when one is set
            if(customerId != (-1).toLong()) {
                ts[CUSTOMER_ID] = customerId
            }
            ts
        }
        return additionalData ?: mapOf()
    }

    private fun checkForegroundTimestamp(subcategory: String) {
        // Must run before getAdditionalData in commonEvent, so the app-foreground event itself
        // already carries its new timestamp.
        if (subcategory == APP_FOREGROUND) {
            foregroundTimeStamp = getTimeStamp()
        }
    }

    private fun commonEvent(category: Category, subcategory: String) {
        checkForegroundTimestamp(subcategory)
        val timestamp = getTimeStamp()
        // The category string is the enum name in lowercase; for example, UI_EVENT becomes
        // ui_event.
        val categoryName = category.name.lowercase()
        sendOrBufferEventBasedOnCategory(
            category, AnalyticsLogEvent(
                timestamp, categoryName, subcategory, getAdditionalData(), mapOf())
        )
    }

    private fun commonEvent(
        idNoti: String,
        action: Any,
        category: Category,
        subcategory: String,
        data: Map<String, Any>,
        code: Map<String, String>?
    ) {
        checkForegroundTimestamp(subcategory)
        val timestamp = getTimeStamp()
        val categoryName = category.name.lowercase()
        // The caller's data is copied and getAdditionalData is written over it, so a shared key
        // such as customer_id or user_location takes its value from getAdditionalData.
        val additionalData = data.toMutableMap()
        additionalData.putAll(getAdditionalData())
        val analyticData = buildAnalyticsData(idNoti, action, additionalData)
        sendOrBufferEventBasedOnCategory(
            category, AnalyticsLogEvent(
                timestamp, categoryName, subcategory, analyticData, code)
        )
    }

    private fun buildAnalyticsData(where: String, what: Any, additionalData: Map<String, Any>) : Map<String, Any> {
        // The idNoti/action pair goes in first and additionalData second, so an id in the data
        // wins. For example, sendRentalAnalytics yields "rental" mapped to "rental", plus id
        // mapped to rental_state_changed.
        var result = hashMapOf<String,Any>()
        result[where] = what
        result.putAll(additionalData)
        return result
    }

    private fun commonEvent(
        idNoti: String,
        action: String,
        category: Category,
        subcategory: String,
        code: Map<String, String>?
    ) {
        commonEvent(
            idNoti, action, category, subcategory, hashMapOf(), code
        )
    }



    internal fun sendAnalyticsEvent(
        analyticsEvent: AnalyticsEvent, data: Map<String, Any>?
    ) {
        // Session creation uses the logged-in customer's id, or null when no one is logged in. It
        // goes through the session start path instead of the buffer.
        if (analyticsEvent == AnalyticsEvent.SESSION_CREATION) {
            var customer: Customer? = null
            val lordedex = Lordedex.getInstance()
            if (lordedex.isCustomerLoggedIn()) {
                customer = lordedex.getLoggedInCustomer()!!
            }
            sendInitialAnalytics(customer?.id)
        } else {
            // These events skip commonEvent, so they get no foreground, device or customer data.
            // For the four rental events below an id is set, replacing any id already in data.
            val additionalData = data?.toMutableMap() ?: mutableMapOf()
            //handle the custom event ids
            if(analyticsEvent == AnalyticsEvent.RENTAL_RESERVE_CAR_SELECTED) {
                additionalData["id"] = "rental_reserve_car_selected"
            } else if(analyticsEvent == AnalyticsEvent.RENTAL_CANCEL_CANCEL_RESERVATION_SELECTED) {
                additionalData["id"] = "rental_cancel_cancel_reservation_selected"
            }  else if(analyticsEvent == AnalyticsEvent.RENTAL_START_DRIVE_START_DRIVE_SELECTED) {
                additionalData["id"] = "rental_start_drive_start_drive_selected"
            }  else if(analyticsEvent == AnalyticsEvent.RENTAL_END_LOCK_AND_END_SELECTED) {
                additionalData["id"] = "rental_end_lock_and_end_selected"
            }
            val event = AnalyticsLogEvent(
                getTimeStamp(), analyticsEvent.category,
                analyticsEvent.subCategory, additionalData, null
            )

            // Always buffered, whatever the event's category, and sent with a null code.
            buffer(event)
        }
    }

    internal fun sendAppEventAnalytics(action: String, subcategory: String, data: Map<String, Any>) {
        val analyticsData = AnalyticsData()
        analyticsData.addAllEntries(data)
        commonEvent(
            "id",
            action,
            Category.APP_EVENT,
            subcategory,
            analyticsData.getAdditionalAnalyticsData(),
            null
        )
    }

    internal fun sendInitialAnalytics(customerId: Long?) {
        // Runs only when analytics was explicitly enabled and the initial data flag is clear.
        // Otherwise it does nothing, and the customer id is not set either.
        if(shouldUseAnalytics && haveSetShouldUseAnalytics && !haveSentInitialData) {
            currentCustomerId.set(customerId ?: -1)
            val lordedex = Lordedex.getInstance() as LordedexImpl
            val versionId = lordedex.config.getConfig("APP_VERSION", "") as String
            val appBuildSHA = lordedex.config.getConfig("APP_COMMIT_HASH", "") as String
            enableLocationCollection = lordedex.settings.enableLocationCollection

            // The session id is regenerated with the new customer id, so events uploaded
            // afterwards carry the new session.
            sessionId = generateSessionIdForCustomer(currentCustomerId.get())
            if (advertisingId != null && advertisingId != "00000000-0000-0000-0000-000000000000") {
                deviceInfo =
                        deviceInfo.copy(advertising_id = advertisingId)
            }

            val timestamp = Analytics.getTimeStamp()
            val currentSessionId = sessionId
            // The client id and the application data's tenant both come from settings.tenant().
            val clientId = lordedex.settings.tenant()
            val appData = AnalyticsApplicationData(
                    versionId,
                    appBuildSHA,
                    "4ad75ca7c5a82fa66dd38dffc99e9dae6ba684e8",
                    lordedex.settings.tenant(),
                    "6.7.0-alpha3"
            )

                val eventData = com.lordedex.api.analytics.impl.responses.AnalyticsData(
                        event_type = "MA.SESSION_CREATION",
                        event_timestamp = timestamp,
                        subcategory = "customer",
                        event_version = 5L,
                        user_id = customerId,
                        app_user_id = currentSessionId,
                        client_id = clientId,
                        application = appData,
                        event_properties = hashMapOf("version" to Analytics.dataPipelineSchemaVersion),
                        language = locale,
                        device_context = deviceInfo
                    )

            // The response may change batchSize and reportingInterval for later batches. The empty
            // catch leaves both at their previous values when the request fails.
            ParallelAsyncRequestImpl(
                    `catch` = {},
                    completeWithUnit = {},
                    body = {
                        val customer = lordedex.sendAnalyticsInitialData(eventData)
                        customer.batchSize?.let { batchSize = it }
                        customer.reportingInterval?.let { reportingInterval = it }
                    }
            )
        }
    }

    private fun buffer(event: AnalyticsLogEvent) {
        analyticEventsHandler.post(0) {
            // Events are kept while analytics is enabled or not yet decided, so those logged
            // before enable(true) are uploaded later. Once analytics is disabled, new events are
            // dropped.
            if (shouldUseAnalytics || !haveSetShouldUseAnalytics) {
                synchronized(Analytics::class.java) { bufferedEvents.add(event) }
            }
            // Uploads are triggered only once analytics is both decided and enabled.
            if (haveSetShouldUseAnalytics && shouldUseAnalytics) {
                // A full batch is sent at once (default batchSize 50). Otherwise a delayed timer
                // starts when the current list has none yet, so each list gets one pending
                // timer.
                if (bufferedEvents.size >= batchSize) {
                    sendBufferedEvents()
                } else if (delayedBuffer !== bufferedEvents) {
                    sendDelayed()
                }
            }
        }
    }


    private fun sendDelayed() {
        // The list is captured by reference so the timer can tell whether this exact list is still
        // current. It is also recorded in delayedBuffer, so buffer starts no second timer for it.
        val buffer = bufferedEvents
        delayedBuffer = buffer
        // With the default interval of 60, the delay is 60000 ms.
        analyticEventsHandler.post(reportingInterval.toLong() * 1000L) {
            // Only send if the buffer was not already flushed in the meantime
            if (buffer === bufferedEvents) {
                sendBufferedEvents()
            }
        }
    }

    private fun sendBufferedEvents() {
        // The swap happens under the lock, so events added from now on go to the new list and the
        // old one is uploaded alone.
        val buffer: List<AnalyticsLogEvent> = synchronized(Analytics::class.java) {
            bufferedEvents.also { bufferedEvents = mutableListOf() }
        }

        sendEvents(buffer)
    }

    /**
     * An empty list makes no request. A Lordedex instance that is not LordedexImpl throws an Error
     * wrapping SdkException.
     */
    private fun sendEvents(buffer: List<AnalyticsLogEvent>) {
        if (buffer.isNotEmpty()) {
            val lordedex = Lordedex.getInstance() as? LordedexImpl
                ?: throw Error(SdkException(SdkErrorCode.LORDEDEX_TYPE_MISMATCH))

            val generalData: MutableMap<String, Any?> = mutableMapOf()
            // The customer id is sent both as a string in general_data and as a number in
            // customer_id. When it is -1, it is absent from both.
            val customerId = if (currentCustomerId.get() != -1.toLong()) {
                currentCustomerId.get()
            } else null
            customerId?.let { generalData[CUSTOMER_ID] = it.toString() }
            // Device fields are copied into general_data except nulls and empty strings;
            // non-string values are always kept.
            deviceInfo.serializeToMap().forEach { (key, value) ->
                if (value is String && (value.isNotEmpty() || value.isNotBlank()) || value !is String) {
                    value?.let { generalData[key] = it }
                }
            }
            val timestamp = Analytics.getTimeStamp()

            // Each upload is one MA.USER_ACTIVITY log carrying the current session id, the tenant
            // and the whole buffer as its events.
            lordedex.sendAnalyticsData(
                data = AnalyticsLog(
                    event = "MA.USER_ACTIVITY",
                    timestamp = timestamp,
                    session_context_session_user = sessionId,
                    tenant_id = lordedex.settings.tenant(),
                    events = buffer,
                    general_data = generalData,
                    customer_id = customerId
                ),
                catch = {
                    // Put the events back so they are sent with the next batch
                    synchronized(Analytics::class.java) { bufferedEvents.addAll(buffer) }
                },
                complete = {}
            )
        }
    }

    private fun sendOrBufferEventBasedOnCategory(
        category: Category,
        event: AnalyticsLogEvent
    ) {
        // Only ERROR is sent at once; the other four categories go through buffer.
        when(category) {
            Category.UI_EVENT -> buffer(event)
            Category.APP_EVENT -> buffer(event)
            Category.RESPONSE -> buffer(event)
            Category.STATE_CHANGE -> buffer(event)
            Category.ERROR -> sendEvents(listOf(event))
        }
    }

    internal fun sendOutOfRangeErrorAnalytics(operationType: String,
        customerId: Long?,
        rentalResponse: Rental?,
        distanceFromVehicle: Float?) {
        val analyticData = AnalyticsData()
        // The id is both the action and a data entry. Because data is merged after the action, the
        // entry's value is the one kept, and here it is the same string.
        analyticData.addEntry("id", "lockunlock_failed_too_far_away")
        analyticData.addEntry("unlock_type", operationType)
        // The passed customer id is overwritten by the one from getAdditionalData when a
        // foreground timestamp exists and a customer is set.
        customerId?.let { analyticData.addEntry("customer_id", customerId) }
        rentalResponse?.let { getAnalyticsDataFromRental(it, analyticData) }
        distanceFromVehicle?.let { analyticData.addEntry("distance_from_vehicle", it) }
        commonEvent(
            "id",
            "lockunlock_failed_too_far_away",
            Category.APP_EVENT,
            "error",
            analyticData.getAdditionalAnalyticsData(),
            null
        )
    }

    internal fun sendSMSFallbackAnalytics(customer: Customer?,
                                          rentalResponse: Rental?,
                                          distanceFromVehicle: Float?) {
        val analyticData = AnalyticsData()
        analyticData.addEntry("id", "sms_fallback")
        // Same shape as the out-of-range event, but with subcategory logicflow instead of error
        // and no operation type.
        customer?.let { analyticData.addEntry("customer_id", customer.id) }
        rentalResponse?.let { getAnalyticsDataFromRental(rentalResponse, analyticData) }
        distanceFromVehicle?.let { analyticData.addEntry("distance_from_vehicle", distanceFromVehicle)}
        commonEvent(
            "id",
            "sms_fallback",
            Category.APP_EVENT,
            "logicflow",
            analyticData.getAdditionalAnalyticsData(),
            null
        )
    }

    internal fun sendRentalAnalytics(customerLocation: LatLng, customer: Customer, rental: Rental) {
        val analyticData = AnalyticsData()
        analyticData.addEntry("id", "rental_state_changed")
        getAnalyticsDataFromRental(rental, analyticData)
        analyticData.addEntry("customer_id", customer.id)
        // The customer location is attached only for a booked-parked vehicle with location
        // collection on. When getAdditionalData supplies user_location, that value replaces this
        // one because it is merged afterwards.
        if (rental.isVehicleStatusBookedParked && enableLocationCollection) {
            val locationMap = JsonObject()
            locationMap.addProperty("lat", customerLocation.latitude)
            locationMap.addProperty("lng", customerLocation.longitude)
            analyticData.addEntry("user_location", locationMap)
        }
        commonEvent(
            "rental",
            "rental",
            Category.STATE_CHANGE,
            "rental",
            analyticData.getAdditionalAnalyticsData(),
            null)
    }

    private fun getAnalyticsDataFromRental(
        rental: Rental,
        data: AnalyticsData
    ) {
        data.addEntry("rental_id", rental.id)
        data.addEntry("in_progress", rental.isInProgress)
        // Optional fields are added only when not null, so an absent value leaves no key.
        rental.bluetoothEventId?.let {
            data.addEntry("ble_event_id", it)
        }
        val rentalVehicle = rental.vehicle
        if (rentalVehicle != null) {
            data.addEntry("vehicle_id", rentalVehicle.id)
            rentalVehicle.vehicleStatus?.let {
                data.addEntry("state", it)
            }

            // The vehicle location is added whenever the rental has a vehicle, regardless of
            // enableLocationCollection.
            val vehicleLocation = JsonObject()
            vehicleLocation.addProperty("lat", rentalVehicle.getLatlng().latitude)
            vehicleLocation.addProperty("lng", rentalVehicle.getLatlng().longitude)
            data.addEntry("vehicle_location", vehicleLocation)
        }
    }


}

/**
 * The SDK's [AnalyticsHandler]: every call goes to the [Analytics] instance made by
 * Analytics.create, so none may come before it.
 */
class AnalyticsHandlerImpl : AnalyticsHandler {

    /**
     * Reads the current session id, which changes on sendInitialAnalytics and on
     * clearCustomerIdAndPushBufferedEvents.
     */
    override val sessionId: String
        get() = Analytics.getInstance().getSessionId()

    override fun <U> logNetworkResult(call: Call<U>, response: Response<U>, errorResponse: String?) =
        Analytics.getInstance().logNetworkResult(call, response, errorResponse)

    override fun <U> logNetworkError(call: Call<U>, error: Error, errorResponse: String?) =
        Analytics.getInstance().logNetworkError(call, error, errorResponse)

    override fun getDeviceContext(context: Context, complete: (AnalyticsDeviceContext) -> Unit) =
        Analytics.getInstance().getDeviceContext(context, complete)

    override fun getDeviceUUID(context: Context): String = Analytics.getInstance().getDeviceUUID(context)

    override fun clearSentInitialDataFlag() = Analytics.getInstance().clearSentInitialDataFlag()

    override fun sendInitialAnalytics(customerId: Long?) = Analytics.getInstance().sendInitialAnalytics(customerId)

    override fun clearCustomerIdAndPushBufferedEvents() = Analytics.getInstance().clearCustomerIdAndPushBufferedEvents()

    override fun enableAnalytics(enable: Boolean) = Analytics.getInstance().enable(enable)

    override fun sendAnalyticsError(action: String, subcategory: String, data: AnalyticsData) =
        Analytics.getInstance().sendAnalyticsError(action, subcategory, data)

    override fun sendSMSFallbackAnalytics(customer: Customer?, rentalResponse: Rental?, distanceFromVehicle: Float?) =
        Analytics.getInstance().sendSMSFallbackAnalytics(customer, rentalResponse, distanceFromVehicle)

    override fun sendRentalAnalytics(customerLocation: LatLng, customer: Customer, rental: Rental) =
        Analytics.getInstance().sendRentalAnalytics(customerLocation, customer, rental)

    override fun sendOutOfRangeErrorAnalytics(operationType: String, customerId: Long?, rentalResponse: Rental?, distanceFromVehicle: Float?) =
        Analytics.getInstance().sendOutOfRangeErrorAnalytics(operationType, customerId, rentalResponse, distanceFromVehicle)

    /**
     * The name becomes the BLE subcategory and params are copied into AnalyticsData. These events
     * therefore take the BLE path, which sends at once when a customer is set.
     */
    override fun send(name: String, params: Map<String, Any>) =
        Analytics.getInstance().sendBLEAnalytics(name, AnalyticsData().apply { addAllEntries(params) })
}
