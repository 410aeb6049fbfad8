/*
 * Wraps a Bluetooth state callback as a disposable subscription: onStatusChange passes each on/off
 * value to onUpdate, and dispose detaches it from its receiver.
 */
package com.lordedex.api.ble

import com.lordedex.api.ble.receiver.BluetoothStateReceiver
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable

open class BluetoothObservable(
    private val receiver: BluetoothStateReceiver,
    private val onError: (Error) -> Unit,
    private val onUpdate: (enable: Boolean) -> Unit
) : Observable {

    fun onStatusChange(enable: Boolean) {
        onUpdate.invoke(enable)
    }

    override fun dispose() {
        receiver.removeObservable(this)
    }
}
