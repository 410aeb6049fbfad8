package util

import android.content.Context
import com.lordedex.api.interfaces.Lordedex

/** Marks the start and the end of a run of marketing events. */
object AnalyticsSession {

    @Suppress("UNUSED_PARAMETER")
    fun beginSession(context: Context?) {
        Lordedex.sendAnalytics("session-begin")
    }

    @Suppress("UNUSED_PARAMETER")
    fun endSession(context: Context?) {
        Lordedex.sendAnalytics("session-end")
    }
}
