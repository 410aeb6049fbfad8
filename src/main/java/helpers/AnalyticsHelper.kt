/*
 * Sends the home screen's analytics events through one analytics call that takes an action, a
 * subcategory and an optional map of string params. Marker events always use the subcategory
 * "button" and the location events "event". Both location methods build their params with
 * locationData, so each location event carries the same five keys. The parking prompt is not sent
 * here; it is only added to the button with addString.
 */
package helpers

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.view.DebouncingButton

/** The home screen's analytics events, each sent with the values it names. */
object AnalyticsHelper {

    /**
     * No params map is sent, only the action and the subcategory.
     */
    @JvmStatic
    fun logButtonEvent(action: String, subcategory: String) = Lordedex.sendAnalytics(action, subcategory, null)

    /**
     * The subcategory is fixed; the params are exactly vehicle_id and marker.
     */
    @JvmStatic
    fun logMarkerEvent(action: String, vehicleId: String, markerName: String) =
        Lordedex.sendAnalytics(action, "button", mapOf("vehicle_id" to vehicleId, "marker" to markerName))

    /**
     * Exactly one param is sent, for example key "city" and value "Berlin" send {city=Berlin}.
     */
    @JvmStatic
    fun logDetailEvent(action: String, subcategory: String, key: String, value: String) =
        Lordedex.sendAnalytics(action, subcategory, mapOf(key to value))

    @JvmStatic
    fun logEvent(action: String, distance: Double, userLatLng: LatLng, customerId: Long?, vehicleLatLng: LatLng, vehicleId: Long) =
        Lordedex.sendAnalytics(action, "event", locationData(distance, userLatLng, customerId, vehicleLatLng, vehicleId))

    /**
     * Adding a Pair to the Map gives a new map with "marker" as a sixth key next to the five
     * location params.
     */
    @JvmStatic
    fun logEventWithMarker(
        action: String, distance: Double, userLatLng: LatLng, customerId: Long?, vehicleLatLng: LatLng, vehicleId: Long, markerName: String
    ) = Lordedex.sendAnalytics(action, "event", locationData(distance, userLatLng, customerId, vehicleLatLng, vehicleId) + ("marker" to markerName))

    /** A flow (unlock, end rental) that ran out of time, with the rental and the screen's state. */
    @JvmStatic
    fun logFlowTimeout(flow: String, subcategory: String, rental: Rental?, state: String) =
        Lordedex.sendAnalytics(flow, subcategory, mapOf("rental_id" to (rental?.id?.toString() ?: ""), "state" to state))

    /** The parking question was asked; the button's event carries it. */
    @JvmStatic
    fun logParkingPrompt(context: Context?, button: DebouncingButton) {
        button.addString("parking_prompt", "shown")
    }

    /**
     * Each position is written as "latitude,longitude" with Double.toString, so LatLng(52.5, 13.4)
     * becomes "52.5,13.4". A null customerId becomes an empty string, so the customer_id key is
     * always present.
     */
    private fun locationData(distance: Double, userLatLng: LatLng, customerId: Long?, vehicleLatLng: LatLng, vehicleId: Long) = mapOf(
        "distance" to distance.toString(),
        "user_location" to "${userLatLng.latitude},${userLatLng.longitude}",
        "customer_id" to (customerId?.toString() ?: ""),
        "vehicle_location" to "${vehicleLatLng.latitude},${vehicleLatLng.longitude}",
        "vehicle_id" to vehicleId.toString()
    )
}
