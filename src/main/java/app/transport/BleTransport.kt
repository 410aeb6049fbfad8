package app.transport

import android.bluetooth.BluetoothManager
import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The phone's Bluetooth as the vehicle clients see it: whether it is on, and who is told when a
 * car key connects or disconnects. Each vendor's key makes its own link (the Continental SDK, the
 * keyless box's peripheral).
 */
class BleTransport {
    private var manager: BluetoothManager? = null
    private val connectionListeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

    fun attach(context: Context) {
        manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
    }

    val isEnabled: Boolean
        get() = manager?.adapter?.isEnabled == true

    fun observeConnection(listener: (Boolean) -> Unit) {
        connectionListeners.add(listener)
    }

    fun notifyConnection(isConnected: Boolean) {
        connectionListeners.forEach { it(isConnected) }
    }
}
