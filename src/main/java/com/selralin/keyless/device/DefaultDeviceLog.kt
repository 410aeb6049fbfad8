/*
 * Maps KeylessLogger's debug, info and warn onto Log.d, Log.i and Log.w under the one tag Keyless,
 * so its messages can be filtered together.
 */
package com.selralin.keyless.device

import android.util.Log
import keyless.device.KeylessLogger

/**
 * Writes the keyless log to the Android log.
 */
class DefaultDeviceLog : KeylessLogger {
    override fun debug(message: String) {
        Log.d(TAG, message)
    }

    override fun info(message: String) {
        Log.i(TAG, message)
    }

    override fun warn(message: String) {
        Log.w(TAG, message)
    }

    private companion object {
        const val TAG = "Keyless"
    }
}
