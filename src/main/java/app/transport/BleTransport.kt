package app.transport

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import com.lordedex.hardwaresdk.core.enums.Vendor
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Bluetooth LE link to the vendors' car-key devices: one GATT connection per vendor, found by the
 * name the device advertises.
 */
@SuppressLint("MissingPermission")
class BleTransport {
    private var context: Context? = null
    private var adapter: BluetoothAdapter? = null
    private val gatts = ConcurrentHashMap<Vendor, BluetoothGatt>()
    private val connected = ConcurrentHashMap.newKeySet<Vendor>()
    private val pendingWrites = ConcurrentHashMap<Vendor, (Throwable?) -> Unit>()
    private val connectionListeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    fun attach(context: Context) {
        this.context = context.applicationContext
        adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    }

    val isEnabled: Boolean
        get() = adapter?.isEnabled == true

    /**
     * Scans for the device advertising deviceName and connects to it; onResult gets null once its
     * services are discovered, or the cause of the failure.
     */
    fun connect(vendor: Vendor, deviceName: String, onResult: (Throwable?) -> Unit) {
        val scanner = adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner
        if (scanner == null) {
            onResult(IllegalStateException("Bluetooth is disabled"))
            return
        }
        val filter = ScanFilter.Builder().setDeviceName(deviceName).build()
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        scanner.startScan(listOf(filter), settings, object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                scanner.stopScan(this)
                gatts.remove(vendor)?.close()
                gatts[vendor] = result.device.connectGatt(context, false, GattCallback(vendor, onResult))
            }

            override fun onScanFailed(errorCode: Int) {
                onResult(IOException("Scan for $deviceName failed with code $errorCode"))
            }
        })
    }

    /**
     * Writes payload to the first writable characteristic of the vendor's connected device.
     */
    @Suppress("DEPRECATION")
    fun write(vendor: Vendor, payload: ByteArray, onResult: (Throwable?) -> Unit) {
        val gatt = gatts[vendor]
        if (gatt == null || vendor !in connected) {
            onResult(IllegalStateException("$vendor device is not connected"))
            return
        }
        val characteristic = gatt.services.flatMap { it.characteristics }.firstOrNull {
            it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0
        }
        if (characteristic == null) {
            onResult(IllegalStateException("$vendor device has no writable characteristic"))
            return
        }
        pendingWrites[vendor] = onResult
        characteristic.value = payload
        if (!gatt.writeCharacteristic(characteristic)) {
            pendingWrites.remove(vendor)?.invoke(IOException("Write to $vendor device was refused"))
        }
    }

    fun disconnect(vendor: Vendor) {
        gatts.remove(vendor)?.let {
            it.disconnect()
            it.close()
        }
        if (connected.remove(vendor)) notifyConnection(false)
    }

    fun isConnected(vendor: Vendor): Boolean = vendor in connected

    fun deviceInfo(vendor: Vendor): Map<String, String> {
        val device = gatts[vendor]?.device ?: return emptyMap()
        val info = mutableMapOf("address" to device.address)
        device.name?.let { info["name"] = it }
        return info
    }

    fun observeConnection(listener: (Boolean) -> Unit) {
        connectionListeners.add(listener)
    }

    private fun notifyConnection(isConnected: Boolean) {
        connectionListeners.forEach { it(isConnected) }
    }

    private inner class GattCallback(
        private val vendor: Vendor,
        private val onConnected: (Throwable?) -> Unit
    ) : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices()
                return
            }
            gatts.remove(vendor, gatt)
            gatt.close()
            pendingWrites.remove(vendor)?.invoke(IOException("$vendor device disconnected"))
            if (connected.remove(vendor)) {
                notifyConnection(false)
            } else {
                onConnected(IOException("Connection to $vendor device failed with status $status"))
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected.add(vendor)
                notifyConnection(true)
                onConnected(null)
            } else {
                gatt.disconnect()
            }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            pendingWrites.remove(vendor)?.invoke(
                if (status == BluetoothGatt.GATT_SUCCESS) null
                else IOException("Write to $vendor device failed with status $status")
            )
        }
    }
}
