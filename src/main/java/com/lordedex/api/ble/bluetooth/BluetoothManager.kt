package com.lordedex.api.ble.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter

/**
 * The device's Bluetooth adapter: whether it is on, and switching it on.
 */
object BluetoothManager {

    /** False when the device has no Bluetooth adapter. */
    val isBluetoothEnabled: Boolean
        get() = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    @SuppressLint("MissingPermission")
    fun enableBluetooth() {
        BluetoothAdapter.getDefaultAdapter()?.enable()
    }
}
