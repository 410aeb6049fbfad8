package app.config

import android.bluetooth.BluetoothAdapter
import com.lordedex.api.interfaces.Lordedex

/** When the "turn Bluetooth on" banner stands in front of the car key's actions. */
object BleBannerState {

    /** The app opens cars over Bluetooth, the backend makes it mandatory, and the phone's Bluetooth is off. */
    @JvmStatic
    fun isEnabled(lordedex: Lordedex, adapter: BluetoothAdapter?): Boolean =
        AppConfig.isBLEFeatureEnabled && lordedex.settings.makeBleMandatoryForCarsharingCustomerApps &&
            adapter != null && !adapter.isEnabled
}
