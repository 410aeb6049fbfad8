package app.config

import android.content.Context
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.impl.responses.Vehicle
import com.lordedex.api.interfaces.Lordedex
import com.toyotaconnected.share.R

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

    /** An event with the entries of data. */
    @JvmStatic
    fun trackEventWithData(action: String, subcategory: String, data: AnalyticsData) {
        Lordedex.sendAnalytics(action, subcategory, data, null)
    }

    /** An event with one named value. */
    @JvmStatic
    fun trackEventWithKey(action: String, subcategory: String, key: String, value: String) =
        Analytics.logEvent(action, subcategory, key, value)

    /** A tapped map element: its value and the label it is shown with. */
    @JvmStatic
    fun trackEventWithValue(action: String, value: String, label: String) {
        Lordedex.sendAnalytics(action, "button", mapOf("value" to value, "label" to label) as Map<String, Any>, null)
    }

    /** The vehicle picked for the customer, with how many others stand within a quarter mile and a mile. */
    @JvmStatic
    fun trackNearbyVehicles(context: Context, nearest: Vehicle, close: List<Vehicle>, nearby: List<Vehicle>, distance: Double) {
        Lordedex.sendAnalytics(
            context.getString(R.string.nearby_vehicles_shown), "map",
            mapOf(
                context.getString(R.string.vehicle_key) to nearest.id,
                "close_vehicles" to close.size,
                "nearby_vehicles" to nearby.size,
                "distance" to distance
            ),
            null
        )
    }

    /** Hands a new push registration token to analytics. */
    fun sendPushToken(token: String) {
        Lordedex.sendAppEventAnalytics("push_token", "notification", mapOf("token" to token))
    }
}
