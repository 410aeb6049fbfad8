/*
 * Wraps the platform Bluetooth manager so the keyless code can ask for adapter state, advertise
 * over LE and run a GATT server. The GATT server is opened lazily by the first addService, is
 * reused by the connect, notify and response calls, and lives until stopGattServer. One
 * state-change receiver is kept at a time, and close removes it.
 */
package com.selralin.keyless

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import keyless.device.BleAdapter

/**
 * [BleAdapter] over the phone's Bluetooth adapter, its LE advertiser and a GATT server.
 */
@SuppressLint("MissingPermission")
class DefaultBLeAdapter(private val context: Context) : BleAdapter {

    /**
     * Null when the system has no Bluetooth service. Every call then does nothing, and the checks
     * return false.
     */
    private val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
    private val adapter: BluetoothAdapter? get() = manager?.adapter
    private var gattServer: BluetoothGattServer? = null
    private var stateReceiver: BroadcastReceiver? = null

    override fun isAvailable(): Boolean = adapter != null

    /**
     * Multiple advertisement support is needed to advertise as a peripheral.
     */
    override fun isSupported(): Boolean = adapter?.isMultipleAdvertisementSupported == true

    override fun isEnabled(): Boolean = adapter?.isEnabled == true

    override fun setEnabledListener(listener: (Boolean) -> Unit) {
        // Any earlier receiver is removed first, so only the latest listener is registered.
        unregisterStateReceiver()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Intermediate states such as turning on or off are ignored; the listener only
                // hears the final on or off.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> listener(true)
                    BluetoothAdapter.STATE_OFF -> listener(false)
                }
            }
        }
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        stateReceiver = receiver
    }

    override fun startAdvertising(settings: AdvertiseSettings, data: AdvertiseData, callback: AdvertiseCallback) {
        adapter?.bluetoothLeAdvertiser?.startAdvertising(settings, data, callback)
    }

    override fun stopAdvertising(callback: AdvertiseCallback) {
        adapter?.bluetoothLeAdvertiser?.stopAdvertising(callback)
    }

    override fun addService(service: BluetoothGattService, callback: BluetoothGattServerCallback) {
        // The server is opened only once, so the callback given on the first call is the one the
        // server keeps. Later calls only add services.
        val server = gattServer ?: manager?.openGattServer(context, callback)
        gattServer = server
        server?.addService(service)
    }

    override fun notifyCharacteristic(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic) {
        // False requests a notification, not an indication, so the device sends no confirmation.
        gattServer?.notifyCharacteristicChanged(device, characteristic, false)
    }

    override fun sendResponse(device: BluetoothDevice, requestId: Int) {
        // Always answers success with offset 0 and no value.
        gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null)
    }

    override fun connect(device: BluetoothDevice) {
        // False connects directly instead of waiting for the device to come into range.
        gattServer?.connect(device, false)
    }

    override fun disconnect(device: BluetoothDevice) {
        gattServer?.cancelConnection(device)
    }

    override fun stopGattServer() {
        gattServer?.close()
        // Cleared so that the next addService opens a new server.
        gattServer = null
    }

    /**
     * Removes only the state receiver; the GATT server is left to stopGattServer.
     */
    override fun close() = unregisterStateReceiver()

    private fun unregisterStateReceiver() {
        stateReceiver?.let { context.unregisterReceiver(it) }
        stateReceiver = null
    }
}
