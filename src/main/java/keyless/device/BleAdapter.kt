package keyless.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings

/**
 * The phone's Bluetooth as the keyless advertiser uses it: state, advertising and a GATT server.
 */
interface BleAdapter {
    fun isAvailable(): Boolean
    fun isSupported(): Boolean
    fun isEnabled(): Boolean

    /**
     * The listener is told true when Bluetooth turns on and false when it turns off.
     */
    fun setEnabledListener(listener: (Boolean) -> Unit)

    fun startAdvertising(settings: AdvertiseSettings, data: AdvertiseData, callback: AdvertiseCallback)
    fun stopAdvertising(callback: AdvertiseCallback)

    /**
     * Opens the GATT server with the callback and adds the service to it.
     */
    fun addService(service: BluetoothGattService, callback: BluetoothGattServerCallback)
    fun notifyCharacteristic(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic)
    fun sendResponse(device: BluetoothDevice, requestId: Int)
    fun connect(device: BluetoothDevice)
    fun disconnect(device: BluetoothDevice)
    fun stopGattServer()
    fun close()
}
