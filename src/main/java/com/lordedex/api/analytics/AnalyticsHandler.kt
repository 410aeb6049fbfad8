/*
 * Declares the analytics calls the SDK makes. A network outcome arrives as the Retrofit call
 * paired with either its Response or an Error, together with the raw error body when there is one.
 * Several of the customer-related events accept a null customer or a null customer id.
 */
package com.lordedex.api.analytics

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.lordedex.api.analytics.impl.responses.AnalyticsDeviceContext
import com.lordedex.api.analytics.interfaces.models.AnalyticsData
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.interfaces.Error
import retrofit2.Call
import retrofit2.Response

/**
 * What the SDK reports to analytics: network results and errors, session and device data, and
 * rental events.
 */
interface AnalyticsHandler {
    val sessionId: String

    fun <U> logNetworkResult(call: Call<U>, response: Response<U>, errorResponse: String?)
    fun <U> logNetworkError(call: Call<U>, error: Error, errorResponse: String?)
    /**
     * Delivers the device context through complete instead of returning it, so the caller's
     * follow-up work has to run inside that callback.
     */
    fun getDeviceContext(context: Context, complete: (AnalyticsDeviceContext) -> Unit)
    fun getDeviceUUID(context: Context): String
    fun clearSentInitialDataFlag()
    fun sendInitialAnalytics(customerId: Long?)
    fun clearCustomerIdAndPushBufferedEvents()
    fun enableAnalytics(enable: Boolean)
    fun sendAnalyticsError(action: String, subcategory: String, data: AnalyticsData)
    fun sendSMSFallbackAnalytics(customer: Customer?, rentalResponse: Rental?, distanceFromVehicle: Float?)
    fun sendRentalAnalytics(customerLocation: LatLng, customer: Customer, rental: Rental)
    fun sendOutOfRangeErrorAnalytics(operationType: String, customerId: Long?, rentalResponse: Rental?, distanceFromVehicle: Float?)

    /**
     * Sends a Bluetooth (car-key) event under its name, with its params.
     */
    fun send(name: String, params: Map<String, Any>)
}
