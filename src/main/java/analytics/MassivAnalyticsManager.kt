package analytics

/** The app's analytics session; knows whether the app has gone to the background. */
class MassivAnalyticsManager {

    var isInBackground = false
        private set

    fun onBackground() {
        isInBackground = true
    }
}
