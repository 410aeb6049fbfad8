package app.config

import com.lordedex.api.interfaces.Lordedex

/** Reports the app's pauses and resumes to the SDK's analytics. */
object AnalyticsHelper {
    fun onPause() {
        Lordedex.sendAnalytics("app-pause")
    }

    fun onResume() {
        Lordedex.sendAnalytics("app-resume")
    }
}
