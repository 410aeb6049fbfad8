package app.config

import com.lordedex.api.interfaces.Lordedex

/** Reports the app's pauses and resumes, and the customer's properties, to the SDK's analytics. */
object AnalyticsHelper {
    fun onPause() {
        Lordedex.sendAnalytics("app-pause")
    }

    fun onResume() {
        Lordedex.sendAnalytics("app-resume")
    }

    /** A property of the customer (e.g. "user_id"), sent as an app event. */
    fun setUserProperty(name: String, value: String) {
        Lordedex.sendAppEventAnalytics("user_property", "user", mapOf(name to value))
    }

    /** Whether the customer consented to every privacy option, kept as a customer property. */
    fun setPrivacyConsentGiven(given: Boolean) = setUserProperty("privacy_consent_given", given.toString())
}
