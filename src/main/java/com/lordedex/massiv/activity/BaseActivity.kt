package com.lordedex.massiv.activity

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** Base of the app's activities: what the fragments ask of the screen that hosts them. */
open class BaseActivity : AppCompatActivity() {

    /** Asks the user to switch Bluetooth on, through the system's own prompt. */
    fun enableBluetooth() {
        startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }
}
