/*
 * Declares the vehicle operations of a hardware SDK. Most of them are keyed by Vendor. Results
 * come back through an onEvent callback and failures through a no-argument onFailure. The Factory
 * companion builds an implementation with VehicleClients.create, passing a BLE transport.
 */
package app.vehicle

import android.content.Context
import app.client.VehicleClients
import app.event.VehicleEvent
import app.transport.BleTransport
import com.lordedex.hardwaresdk.core.analytics.HardwareAnalytics
import com.lordedex.hardwaresdk.core.cache.CacheStore
import com.lordedex.hardwaresdk.core.enums.Vendor

interface VehicleClient {
    fun connect(onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit)

    fun startPairing(vendor: Vendor, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit)

    fun pairWithCode(vin: String, key: String?, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit)

    /**
     * disconnect and bindDevice take no callbacks, so their outcome is not reported to the caller.
     */
    fun disconnect(vendor: Vendor)
    fun bindDevice(vehicleId: Long, userId: Vendor, vin: String, url: String)
    fun fetchConfig(vendor: Vendor, vin: String, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit)
    fun sendRequest(
        user: Vendor,
        request: Long,
        onEvent: (VehicleEvent) -> Unit,
        onFailure: () -> Unit,
        responseInt: Boolean
    )

    fun requestStatus(request: Long, user: Vendor, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit)
    /**
     * These two return their answer directly instead of through callbacks.
     */
    fun getDeviceInfo(vendor: Vendor): Map<String, String>
    fun isConnected(vendor: Vendor): Boolean
    /**
     * Receives the vendors, endpoint, token, analytics and cache together. Errors are delivered
     * separately through errorListener rather than per-call onFailure.
     */
    fun startSession(
        vendors: List<Vendor>,
        baseURL: String,
        environmentToken: String,
        analytics: HardwareAnalytics,
        cacheManager: CacheStore,
        errorListener: (VehicleEvent) -> Unit,
        action: () -> Unit
    )

    fun resetDevice(vendor: Vendor, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit)
    fun sendData(vehicleId: Long, userId: Vendor, vin: String, onEvent: (VehicleEvent) -> Unit, onFailure: () -> Unit)

    /**
     * Observe BLE device connection state.
     */
    fun observeBleConnection(onChanged: (connected: Boolean) -> Unit)

    companion object Factory {
        /**
         * Create a vehicle client with BLE transport.
         */
        fun createClient(context: Context): VehicleClient {
            // Each call creates its own transport, so separately created clients do not share one.
            val transport = BleTransport()

            return VehicleClients.create(
                context = context,
                transport = transport
            )
        }
    }
}
