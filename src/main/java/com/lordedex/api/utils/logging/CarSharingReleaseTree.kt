package com.lordedex.api.utils.logging

import android.util.Log
import com.lordedex.api.analytics.reporting.CrashReporter
import timber.log.Timber

/**
 * Passes warnings and errors on to the crash reporter; lower priorities are dropped.
 */
class CarSharingReleaseTree : Timber.Tree() {

    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= Log.WARN

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val crashReporter = CrashReporter.getInstance()
        crashReporter.log(message)
        t?.let { crashReporter.logException(it) }
    }
}
