package app.config

import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.interfaces.Lordedex

/** App events, sent through the SDK's analytics; the callers' several names for one event all log it. */
object Analytics2 {
    @JvmStatic
    fun logEvent(action: String, subcategory: String) {
        Lordedex.sendAnalytics(action, subcategory, null as Map<String, String>?)
    }

    @JvmStatic
    fun track(action: String, subcategory: String) = logEvent(action, subcategory)

    @JvmStatic
    fun trackEvent(action: String, subcategory: String) = logEvent(action, subcategory)

    @JvmStatic
    fun trackSelection(action: String, subcategory: String) = logEvent(action, subcategory)

    @JvmStatic
    fun trackClick(action: String, subcategory: String) = logEvent(action, subcategory)

    /** An event with one named value. */
    @JvmStatic
    fun trackEventWithParams(action: String, subcategory: String, key: String, value: String) =
        Analytics.logEvent(action, subcategory, key, value)

    /** The customer's answer to the privacy options of the registration, with the customer's data. */
    @JvmStatic
    fun trackPrivacyConsent(given: Boolean, data: AnalyticsData) {
        Lordedex.sendAnalytics(if (given) "privacy_consent_given" else "privacy_consent_declined", "event", data, null)
    }

    /** Hands a new push registration token to analytics. */
    fun sendPushToken(token: String) {
        Lordedex.sendAppEventAnalytics("push_token", "notification", mapOf("token" to token))
    }
}
