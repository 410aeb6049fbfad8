package analytics

import android.content.Context
import com.lordedex.api.interfaces.Lordedex
import tracking.AnalyticsTracker

/** The app's analytics session; knows whether the app is in the background. */
class MassivAnalyticsManager {

    var isInBackground = false
        private set

    fun onBackground() {
        isInBackground = true
    }

    fun onForeground() {
        isInBackground = false
    }

    /** Prepares the event; [Tracking.send] sends it. */
    fun track(event: TrackedEvent) = Tracking(this, event)

    class Tracking(private val manager: MassivAnalyticsManager, private val event: TrackedEvent) {
        /** Sends the event while the app is in the foreground; the context is the sending screen's. */
        fun send(@Suppress("UNUSED_PARAMETER") context: Context?) {
            if (!manager.isInBackground) Lordedex.sendAnalytics(event.action, "map", null as Map<String, String>?)
        }
    }

    companion object {
        /** The one the screens report through. */
        @JvmField
        val instance = MassivAnalyticsManager()

        /** The analytics session that uploads [tracker]'s trip events. */
        fun forAnalytics(tracker: AnalyticsTracker) = Session(tracker)
    }

    class Session(private val tracker: AnalyticsTracker) {
        /** Sends the held events now. */
        fun flush() = tracker.flush()

        /** A rental was booked: the trip's events so far go out, unless the app is in the background. */
        fun start(@Suppress("UNUSED_PARAMETER") context: Context?) {
            if (!instance.isInBackground) tracker.flush()
        }
    }
}
