package app.config

import com.lordedex.api.interfaces.Lordedex

/** App events, sent through the SDK's analytics. */
object Analytics2 {
    @JvmStatic
    fun logEvent(action: String, subcategory: String) {
        Lordedex.sendAnalytics(action, subcategory, null as Map<String, String>?)
    }

    @JvmStatic
    fun track(action: String, subcategory: String) {
        Lordedex.sendAnalytics(action, subcategory, null as Map<String, String>?)
    }

    @JvmStatic
    fun trackEvent(action: String, subcategory: String) {
        Lordedex.sendAnalytics(action, subcategory, null as Map<String, String>?)
    }

    @JvmStatic
    fun trackSelection(action: String, subcategory: String) {
        Lordedex.sendAnalytics(action, subcategory, null as Map<String, String>?)
    }

    @JvmStatic
    fun trackClick(action: String, subcategory: String) {
        Lordedex.sendAnalytics(action, subcategory, null as Map<String, String>?)
    }

    /** An event with one named value. */
    @JvmStatic
    fun trackEventWithParams(action: String, subcategory: String, key: String, value: String) {
        Lordedex.sendAnalytics(action, subcategory, key, value, null)
    }

    /** Hands a new push registration token to analytics. */
    fun sendPushToken(token: String) {
        Lordedex.sendAppEventAnalytics("push_token", "notification", mapOf("token" to token))
    }
}
