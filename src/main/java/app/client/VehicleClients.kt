package app.client

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.event.VehicleEvent
import app.keyless.KeylessOperation
import app.transport.BleTransport
import app.vehicle.VehicleClient
import auth.AuthUtils
import carkey.ContinentalCarKeyManager
import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.analytics.AnalyticsHandlerImpl
import com.lordedex.api.interfaces.Error
import com.lordedex.api.utils.error.exception.bluetooth.BluetoothModuleException
import com.lordedex.api.utils.error.exception.bluetooth.BluetoothNotEnabledException
import com.lordedex.hardwaresdk.continentalaccm.networking.ContinentalACCMApiClient
import com.lordedex.hardwaresdk.core.analytics.HardwareAnalytics
import com.lordedex.hardwaresdk.core.cache.CacheStore
import com.lordedex.hardwaresdk.core.enums.Vendor
import com.selralin.keyless.DeviceOperation
import com.selralin.keyless.KeylessSession
import com.selralin.keyless.device.KeylessSessionListener
import connection.ConnectionStatus
import keyless.device.DeviceException
import vehicle.operation.errors.ErrorListException
import com.lordedex.api.impl.enums.Vendor as ApiVendor

/**
 * Builds VehicleClients that reach the car key of each vendor whose code the app holds:
 * CONTINENTAL_ACCM through carkey.ContinentalCarKeyManager, SELRALIN through the keyless box's
 * KeylessSession. Other vendors have no client here and their calls fail.
 */
object VehicleClients {

    fun create(context: Context, transport: BleTransport): VehicleClient {
        transport.attach(context)
        return VendorVehicleClient(context.applicationContext, transport)
    }
}

/**
 * The rental whose key a vendor serves: bindDevice names it, sendData the key (its
 * bluetoothEventId: the virtual key id for Continental, the keyless token for the keyless box).
 */
private class Binding(val vehicleId: Long, val rentalId: String) {
    var bluetoothEventId: String? = null
}

/**
 * One vendor's car key. Each call reports once through done: null on success, else the cause.
 */
private interface CarKey {
    val isConnected: Boolean

    /** Connects to the key named by the binding's bluetoothEventId and readies it for commands. */
    fun enable(binding: Binding, done: (Throwable?) -> Unit)

    /** last is the lock that ends the rental. */
    fun lock(binding: Binding, last: Boolean, done: (Throwable?) -> Unit)
    fun unlock(binding: Binding, done: (Throwable?) -> Unit)

    /** Ends the key's session when the rental is over. */
    fun disable(done: (Throwable?) -> Unit)
    fun disconnect()
}

/**
 * A VehicleClient over the vendors' car keys. A failed call hands its VehicleEvent to onEvent; a
 * call that went through runs onFailure, the second callback, as HardwareManager uses them. The
 * calls run on the main thread, where the keys report.
 */
private class VendorVehicleClient(
    private val context: Context,
    private val transport: BleTransport
) : VehicleClient {

    private val main = Handler(Looper.getMainLooper())
    private val keys = mutableMapOf<Vendor, CarKey>()
    private val bindings = mutableMapOf<Vendor, Binding>()

    // The bluetoothEventId each vendor's key is enabled for, and the calls waiting on an enable.
    private val enabled = mutableMapOf<Vendor, String>()
    private val waiting = mutableMapOf<Vendor, MutableList<(Throwable?) -> Unit>>()
    private var analytics: HardwareAnalytics? = null
    private val analyticsHandler = AnalyticsHandlerImpl()
    private var accessToken: String? = null

    // The device id is the one the customer signed in with.
    private val credentials = object : AuthUtils {
        override val deviceId: String
            get() = analyticsHandler.getDeviceUUID(context)
        override val refreshToken: String? = null
        override fun accessToken(): String? = accessToken
    }

    override fun startSession(
        vendors: List<Vendor>,
        baseURL: String,
        environmentToken: String,
        analytics: HardwareAnalytics,
        cacheManager: CacheStore,
        errorListener: (VehicleEvent) -> Unit,
        action: () -> Unit
    ) = onMain {
        this.analytics = analytics
        val unknown = vendors.filter { vendor ->
            val key = when (vendor) {
                Vendor.CONTINENTAL_ACCM -> ContinentalKey(
                    context, ContinentalACCMApiClient(baseURL, environmentToken), credentials, analyticsHandler, transport
                )
                Vendor.SELRALIN -> KeylessKey(context, analyticsHandler, transport)
                else -> null
            }
            key?.let { keys[vendor] = it }
            key == null
        }
        if (unknown.isEmpty()) {
            action()
        } else {
            errorListener(VehicleEvent(IllegalStateException("No car-key client for $unknown")))
        }
    }

    override fun pairWithCode(vin: String, key: String?, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) = onMain {
        accessToken = vin
        onFailure()
    }

    /**
     * Ends every key's session and forgets the rentals and the customer's token (log-out).
     */
    override fun connect(onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) = onMain {
        val active = enabled.keys.toList()
        bindings.clear()
        enabled.clear()
        if (active.isEmpty()) {
            accessToken = null
            onFailure()
            return@onMain
        }
        var remaining = active.size
        var firstError: Throwable? = null
        // The token goes once the sessions are closed, which still needs it at the backend.
        active.forEach { vendor ->
            keys.getValue(vendor).disable { error ->
                onMain {
                    if (firstError == null) firstError = error
                    remaining--
                    if (remaining == 0) {
                        accessToken = null
                        finish(vendor, "connect", firstError, onEvent, onFailure)
                    }
                }
            }
        }
    }

    override fun startPairing(vendor: Vendor, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) =
        command(vendor, "startPairing", onEvent, onFailure) { key, binding, done ->
            key.lock(binding, true) { error -> if (error != null) done(error) else disable(vendor, key, done) }
        }

    override fun disconnect(vendor: Vendor) = onMain {
        enabled.remove(vendor)
        keys[vendor]?.disconnect()
    }

    override fun bindDevice(vehicleId: Long, userId: Vendor, vin: String, url: String) = onMain {
        // vin carries the rental id. A rental already bound keeps its key.
        if (bindings[userId]?.rentalId != vin) bindings[userId] = Binding(vehicleId, vin)
    }

    /**
     * Ends the key's session once the rental is no longer in progress.
     */
    override fun fetchConfig(vendor: Vendor, vin: String, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) = onMain {
        val key = keys[vendor]
        if (key == null) {
            finish(vendor, "fetchConfig", IllegalStateException("No car-key client for $vendor"), onEvent, onFailure)
        } else {
            disable(vendor, key) { finish(vendor, "fetchConfig", it, onEvent, onFailure) }
        }
    }

    /** Lock; responseInt is the last lock, which ends the rental. */
    override fun sendRequest(
        user: Vendor,
        request: Long,
        onEvent: (VehicleEvent) -> Unit,
        onFailure: () -> Unit,
        responseInt: Boolean
    ) = command(user, "sendRequest", onEvent, onFailure) { key, binding, done -> key.lock(binding, responseInt, done) }

    /** Unlock. */
    override fun requestStatus(request: Long, user: Vendor, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) =
        command(user, "requestStatus", onEvent, onFailure) { key, binding, done -> key.unlock(binding, done) }

    override fun getDeviceInfo(vendor: Vendor): Map<String, String> =
        if (vendor in keys) mapOf("device_id" to credentials.deviceId) else emptyMap()

    override fun isConnected(vendor: Vendor): Boolean = keys[vendor]?.isConnected == true

    /**
     * The keys in the app keep no rental synthesis: there is nothing to send once the rental ends.
     */
    override fun resetDevice(vendor: Vendor, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) = onMain {
        val error = if (vendor in keys) null else IllegalStateException("No car-key client for $vendor")
        finish(vendor, "resetDevice", error, onEvent, onFailure)
    }

    /**
     * Enables the key named by bluetoothEventId for the bound rental.
     */
    override fun sendData(vehicleId: Long, userId: Vendor, vin: String, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) = onMain {
        bindings[userId]?.bluetoothEventId = vin
        ready(userId) { finish(userId, "sendData", it, onEvent, onFailure) }
    }

    override fun observeBleConnection(onChanged: (connected: Boolean) -> Unit) {
        transport.observeConnection(onChanged)
    }

    /**
     * Runs block once the vendor's key is enabled for its rental, then reports its outcome.
     */
    private fun command(
        vendor: Vendor,
        action: String,
        onEvent: (VehicleEvent) -> Unit,
        onFailure: () -> Unit,
        block: (CarKey, Binding, (Throwable?) -> Unit) -> Unit
    ) = onMain {
        ready(vendor) { error ->
            val binding = bindings[vendor]
            if (error != null || binding == null) {
                finish(vendor, action, error ?: IllegalStateException("No car key bound for $vendor"), onEvent, onFailure)
            } else {
                block(keys.getValue(vendor), binding) { result ->
                    onMain { finish(vendor, action, result, onEvent, onFailure) }
                }
            }
        }
    }

    /**
     * Enables the key for the bound rental unless it already is; calls made while an enable runs
     * wait for its outcome.
     */
    private fun ready(vendor: Vendor, then: (Throwable?) -> Unit) {
        val key = keys[vendor]
        val binding = bindings[vendor]
        val id = binding?.bluetoothEventId
        when {
            key == null -> then(IllegalStateException("No car-key client for $vendor"))
            id == null -> then(IllegalStateException("No car key bound for $vendor"))
            !transport.isEnabled -> then(BluetoothNotEnabledException("Bluetooth is disabled"))
            enabled[vendor] == id && key.isConnected -> then(null)
            waiting[vendor] != null -> waiting.getValue(vendor).add(then)
            else -> {
                waiting[vendor] = mutableListOf(then)
                enabled.remove(vendor)
                key.enable(binding) { error ->
                    onMain {
                        if (error == null) enabled[vendor] = id
                        waiting.remove(vendor)?.forEach { it(error) }
                    }
                }
            }
        }
    }

    private fun disable(vendor: Vendor, key: CarKey, done: (Throwable?) -> Unit) {
        enabled.remove(vendor)
        key.disable { error -> onMain { done(error) } }
    }

    private fun finish(
        vendor: Vendor,
        action: String,
        error: Throwable?,
        onEvent: (VehicleEvent) -> Unit,
        onFailure: () -> Unit
    ) {
        if (error == null) {
            onFailure()
        } else {
            analytics?.logError(vendor, action, error)
            onEvent(VehicleEvent(error))
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post(block)
    }
}

/**
 * The Continental key: connect, a session opened with the device token the backend gives for the
 * SDK's session request, then the rental's virtual key; closing the session also disables the
 * device token at the backend.
 */
private class ContinentalKey(
    context: Context,
    api: ContinentalACCMApiClient,
    auth: AuthUtils,
    analyticsHandler: AnalyticsHandler,
    transport: BleTransport
) : CarKey {
    private val manager = ContinentalCarKeyManager

    @Volatile
    override var isConnected = false
        private set

    init {
        manager.init(context, api, auth, analyticsHandler)
        manager.observeConnectionState { status ->
            val connected = status == ConnectionStatus.Connected
            if (connected != isConnected) {
                isConnected = connected
                transport.notifyConnection(connected)
            }
        }
    }

    override fun enable(binding: Binding, done: (Throwable?) -> Unit) {
        val id = binding.bluetoothEventId!!
        val failed = { error: Error -> done(error.throwable) }
        manager.connect(id, binding.rentalId, failed) {
            manager.requestSessionToken(failed) { token ->
                manager.openSession(token, failed) {
                    manager.enableKey(id, binding.rentalId, failed) { done(null) }
                }
            }
        }
    }

    override fun lock(binding: Binding, last: Boolean, done: (Throwable?) -> Unit) =
        manager.lockOrUnlockCar(binding.bluetoothEventId!!, binding.rentalId, binding.vehicleId, { done(it.throwable) }, { done(null) }, true)

    override fun unlock(binding: Binding, done: (Throwable?) -> Unit) =
        manager.lockOrUnlockCar(binding.bluetoothEventId!!, binding.rentalId, binding.vehicleId, { done(it.throwable) }, { done(null) }, false)

    override fun disable(done: (Throwable?) -> Unit) =
        manager.closeSession({ done(it.throwable) }) {
            manager.disconnect(null, null, { done(it.throwable) }) { done(null) }
        }

    override fun disconnect() = manager.disconnect(null, null, {}, {})
}

/**
 * The keyless box: a KeylessSession connected with the rental's keyless token; lock and unlock
 * send the command sets of app.keyless.KeylessOperation (the last lock checks the rental out).
 */
private class KeylessKey(
    context: Context,
    private val analyticsHandler: AnalyticsHandler,
    private val transport: BleTransport
) : CarKey, KeylessSessionListener {

    private class Pending(val operation: KeylessOperation, val binding: Binding)

    private val session = KeylessSession(context).also { it.listener = this }
    private var token: String? = null
    private var connecting: ((Throwable?) -> Unit)? = null
    private var pending: Pending? = null

    override val isConnected: Boolean
        get() = session.isConnected()

    override fun enable(binding: Binding, done: (Throwable?) -> Unit) {
        val id = binding.bluetoothEventId!!
        if (session.isConnected()) {
            if (token == id) return done(null)
            session.disconnect()
            fail(KeylessSession.SessionException.NotConnected)
        }
        token = id
        connecting = done
        try {
            session.connect(id)
        } catch (e: Exception) {
            connecting = null
            done(e)
        }
    }

    override fun lock(binding: Binding, last: Boolean, done: (Throwable?) -> Unit) = send(
        binding,
        if (last) KeylessOperation.LockAttempt({ done(it.throwable) }, { done(null) }, {})
        else KeylessOperation.Lock2({ done(it.throwable) }, { done(null) }, {})
    )

    override fun unlock(binding: Binding, done: (Throwable?) -> Unit) =
        send(binding, KeylessOperation.Unlock({ done(it.throwable) }, { done(null) }, {}))

    override fun disable(done: (Throwable?) -> Unit) {
        disconnect()
        done(null)
    }

    override fun disconnect() {
        token = null
        if (session.isConnected()) {
            session.disconnect()
            transport.notifyConnection(false)
        }
        // The session drops an unanswered request here without a word, so the operation waiting
        // on it is reported failed; left pending, it would refuse every later one.
        fail(KeylessSession.SessionException.NotConnected)
    }

    private fun send(binding: Binding, operation: KeylessOperation) {
        if (pending != null) {
            operation.concludeOperation(
                Error(
                    BluetoothModuleException(
                        operation.getLockAction(),
                        operation.getHardwareFailureCode(),
                        "Another operation is in progress",
                        ApiVendor.SELRALIN,
                        null,
                        null
                    )
                )
            )
            return
        }
        pending = Pending(operation, binding)
        try {
            session.sendCommands(operation.getCommands(), token!!)
        } catch (e: DeviceException) {
            fail(e)
        }
    }

    /**
     * Reports a failed operation as the vendor's lock or unlock failure; the codes of the first
     * operation error the box names go along as vendor codes.
     */
    private fun fail(error: DeviceException) {
        val current = pending ?: return
        pending = null
        val operation = current.operation
        val first = (error as? ErrorListException)?.errors?.firstOrNull()
        val cause = Error(
            BluetoothModuleException(
                operation.getLockAction(),
                operation.getHardwareFailureCode(),
                first?.message ?: error.message ?: error.javaClass.simpleName,
                ApiVendor.SELRALIN,
                first?.category,
                first?.index
            )
        )
        val binding = current.binding
        operation.trackError(binding.vehicleId, analyticsHandler, cause, binding.bluetoothEventId.orEmpty(), binding.rentalId)
        operation.concludeOperation(cause)
    }

    override fun onConnected(session: KeylessSession) {
        transport.notifyConnection(true)
        connecting?.invoke(null)
        connecting = null
    }

    override fun onDisconnected(session: KeylessSession, error: DeviceException) {
        transport.notifyConnection(false)
        connecting?.invoke(error)
        connecting = null
        fail(error)
    }

    override fun onCommandsSucceeded(session: KeylessSession, operations: Set<DeviceOperation>) {
        val current = pending ?: return
        pending = null
        val binding = current.binding
        current.operation.trackEvent(analyticsHandler, binding.bluetoothEventId.orEmpty(), binding.rentalId, binding.vehicleId)
        current.operation.concludeOperation()
    }

    override fun onCommandsFailed(session: KeylessSession, operations: Set<DeviceOperation>, error: DeviceException) =
        fail(error)
}
