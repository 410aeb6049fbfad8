package app.config

import com.lordedex.api.interfaces.Lordedex

/** App events with one data key and value, sent through the SDK's analytics. */
object Analytics {
    @JvmStatic
    fun logEvent(action: String, subcategory: String, key: String, value: String) {
        Lordedex.sendAnalytics(action, subcategory, key, value, null)
    }
}
