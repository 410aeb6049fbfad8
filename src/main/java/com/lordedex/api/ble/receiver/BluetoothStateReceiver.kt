/*
 * Listens for Android Bluetooth adapter state-change broadcasts, keeps a last-known on/off flag,
 * and pushes that flag to every registered BluetoothObservable. The flag starts from
 * BluetoothManager.isBluetoothEnabled when the receiver is built, and then changes only on the
 * final ON and OFF states. Observers join through addObservable and leave through
 * removeObservable. The companion object lazily creates one shared receiver.
 */
package com.lordedex.api.ble.receiver

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lordedex.api.ble.BluetoothObservable
import com.lordedex.api.ble.bluetooth.BluetoothManager
import com.lordedex.api.interfaces.Error
import java.util.HashSet
import timber.log.Timber

class BluetoothStateReceiver (bluetoothManager:BluetoothManager): BroadcastReceiver() {
    companion object {

        private var bluetoothStateReceiver: BluetoothStateReceiver? = null

        var instance: BluetoothStateReceiver
            /**
             * The getter is synchronized, so concurrent first calls create only one receiver.
             * BluetoothManager itself is passed as the manager.
             */
            @Synchronized get() = bluetoothStateReceiver ?: BluetoothStateReceiver(BluetoothManager).also {
                bluetoothStateReceiver = it
            }
            /**
             * Lets code inside the module swap in another shared receiver.
             */
            internal set(bluetoothStateReceiver) {
                this.bluetoothStateReceiver = bluetoothStateReceiver
            }
    }


    private var enabled = bluetoothManager.isBluetoothEnabled
    private val bluetoothObserver = HashSet<BluetoothObservable>()

    /**
     * Adds an observable that is used for receiving bluetooth status from BluetoothStateReceiver
     */
    fun addObservable(`catch`: (Error) -> Unit, update: (Boolean) -> Unit): BluetoothObservable {
        val observable = BluetoothObservable(this, `catch`, update)
        bluetoothObserver.add(observable)
        return observable
    }


    /**
     * This method is called when the bluetooth broadcast is received.
     * We use this to pass the information to everyone it may concern.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        intent ?: return
        val action = intent.action

        if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
            // A missing extra yields BluetoothAdapter.ERROR, which matches no branch and leaves
            // enabled unchanged.
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)

            when (state) {
                BluetoothAdapter.STATE_OFF -> {
                    Timber.d("BluetoothAdapter.STATE_OFF")
                    enabled = false
                }
                // Transitional states do not change the flag, so during TURNING_OFF observers are
                // still told true.
                BluetoothAdapter.STATE_TURNING_OFF -> {
                    Timber.d("BluetoothAdapter.STATE_TURNING_OFF")
                }
                BluetoothAdapter.STATE_ON -> {
                    Timber.d("BluetoothAdapter.STATE_ON")
                    enabled = true
                }
                BluetoothAdapter.STATE_TURNING_ON -> {
                    Timber.d("BluetoothAdapter.STATE_TURNING_ON")
                }
            }

            // Every broadcast of this action notifies all observers, even when the flag did not
            // change.
            bluetoothObserver.forEach {
                it.onStatusChange(enabled)
            }
        }
    }

    /**
     * Releases the observable to the BluetoothStateReceiver
     */
    fun removeObservable(observable: BluetoothObservable) {
        bluetoothObserver.remove(observable)
    }
}
