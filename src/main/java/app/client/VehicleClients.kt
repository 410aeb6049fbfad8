package app.client

import android.content.Context
import app.event.VehicleEvent
import app.transport.BleTransport
import app.vehicle.VehicleClient
import com.lordedex.hardwaresdk.core.analytics.HardwareAnalytics
import com.lordedex.hardwaresdk.core.cache.CacheStore
import com.lordedex.hardwaresdk.core.enums.Vendor

/**
 * Builds VehicleClients that reach the vendors' car-key devices over a transport.
 */
object VehicleClients {

    fun create(context: Context, transport: BleTransport): VehicleClient {
        transport.attach(context)
        return TransportVehicleClient(transport)
    }
}

/**
 * A VehicleClient over a BleTransport. A failed call hands its VehicleEvent to onEvent; a call
 * that went through runs onFailure, the second callback, as HardwareManager uses them.
 */
private class TransportVehicleClient(private val transport: BleTransport) : VehicleClient {

    private class Binding(val vehicleId: Long, val vin: String, val url: String)

    private var vendors: List<Vendor> = emptyList()
    private var analytics: HardwareAnalytics? = null
    private var cacheManager: CacheStore? = null
    private var authorization: Pair<String, String?>? = null
    private val bindings = mutableMapOf<Vendor, Binding>()

    override fun startSession(
        vendors: List<Vendor>,
        baseURL: String,
        environmentToken: String,
        analytics: HardwareAnalytics,
        cacheManager: CacheStore,
        errorListener: (VehicleEvent) -> Unit,
        action: () -> Unit
    ) {
        this.vendors = vendors
        this.analytics = analytics
        this.cacheManager = cacheManager
        if (vendors.isNotEmpty() && !transport.isEnabled) {
            errorListener(VehicleEvent(IllegalStateException("Bluetooth is disabled")))
        } else {
            action()
        }
    }

    override fun pairWithCode(vin: String, key: String?, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) {
        authorization = vin to key
        onFailure()
    }

    override fun connect(onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) {
        val bound = vendors.filter { it in bindings }
        if (bound.isEmpty()) {
            onFailure()
            return
        }
        var remaining = bound.size
        var firstError: Throwable? = null
        bound.forEach { vendor ->
            connectDevice(vendor) { error ->
                synchronized(this) {
                    if (firstError == null) firstError = error
                    remaining--
                    if (remaining == 0) finish(vendor, "connect", firstError, onEvent, onFailure)
                }
            }
        }
    }

    override fun startPairing(vendor: Vendor, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) {
        connectDevice(vendor) { finish(vendor, "startPairing", it, onEvent, onFailure) }
    }

    override fun disconnect(vendor: Vendor) {
        transport.disconnect(vendor)
    }

    override fun bindDevice(vehicleId: Long, userId: Vendor, vin: String, url: String) {
        bindings[userId] = Binding(vehicleId, vin, url)
    }

    override fun fetchConfig(vendor: Vendor, vin: String, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) {
        send(vendor, "fetchConfig", "CONFIG:$vin", onEvent, onFailure)
    }

    override fun sendRequest(
        user: Vendor,
        request: Long,
        onEvent: (VehicleEvent) -> Unit,
        onFailure: () -> Unit,
        responseInt: Boolean
    ) {
        send(user, "sendRequest", "REQUEST:$request:${if (responseInt) 1 else 0}", onEvent, onFailure)
    }

    override fun requestStatus(request: Long, user: Vendor, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) {
        send(user, "requestStatus", "STATUS:$request", onEvent, onFailure)
    }

    override fun getDeviceInfo(vendor: Vendor): Map<String, String> = transport.deviceInfo(vendor)

    override fun isConnected(vendor: Vendor): Boolean = transport.isConnected(vendor)

    override fun resetDevice(vendor: Vendor, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) {
        send(vendor, "resetDevice", "RESET", onEvent, onFailure)
    }

    override fun sendData(vehicleId: Long, userId: Vendor, vin: String, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit) {
        send(userId, "sendData", "DATA:$vehicleId:$vin", onEvent, onFailure)
    }

    override fun observeBleConnection(onChanged: (connected: Boolean) -> Unit) {
        transport.observeConnection(onChanged)
    }

    /**
     * Connects the device bound to vendor; an unbound vendor or one outside the session fails.
     */
    private fun connectDevice(vendor: Vendor, onResult: (Throwable?) -> Unit) {
        val binding = bindings[vendor]
        when {
            vendor !in vendors -> onResult(IllegalStateException("$vendor is not enabled in the session"))
            binding == null -> onResult(IllegalStateException("No device bound for $vendor"))
            transport.isConnected(vendor) -> onResult(null)
            else -> transport.connect(vendor, binding.vin, onResult)
        }
    }

    private fun send(
        vendor: Vendor,
        action: String,
        command: String,
        onEvent: (VehicleEvent) -> Unit,
        onFailure: () -> Unit
    ) {
        if (authorization == null) {
            finish(vendor, action, IllegalStateException("Not paired"), onEvent, onFailure)
            return
        }
        transport.write(vendor, command.toByteArray(Charsets.UTF_8)) {
            finish(vendor, action, it, onEvent, onFailure)
        }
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
}
