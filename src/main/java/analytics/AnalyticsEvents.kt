package analytics

import com.lordedex.api.interfaces.Lordedex

/** App lifecycle events, sent through the SDK's analytics under their subcategory. */
sealed class AnalyticsEvents(private val subcategory: String) {

    fun track() {
        Lordedex.sendAnalytics(subcategory)
    }

    class LaunchEvent : AnalyticsEvents("app-launch")

    class ForegroundEvent : AnalyticsEvents("app-foreground")

    class StopEvent : AnalyticsEvents("app-stop")
}
