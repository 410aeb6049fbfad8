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
 * The SDK's analytics handler: every call goes to the Analytics instance, which buffers the events
 * and uploads them to the analytics endpoint.
 */
class AnalyticsHandlerImpl : AnalyticsHandler {

    private val analytics: Analytics
        get() = Analytics.getInstance()

    override val sessionId: String
        get() = analytics.getSessionId()

    override fun <U> logNetworkResult(call: Call<U>, response: Response<U>, errorResponse: String?) =
        analytics.logNetworkResult(call, response, errorResponse)

    override fun <U> logNetworkError(call: Call<U>, error: Error, errorResponse: String?) =
        analytics.logNetworkError(call, error, errorResponse)

    override fun getDeviceContext(context: Context, complete: (AnalyticsDeviceContext) -> Unit) =
        analytics.getDeviceContext(context, complete)

    override fun getDeviceUUID(context: Context): String = analytics.getDeviceUUID(context)

    override fun clearSentInitialDataFlag() = analytics.clearSentInitialDataFlag()

    override fun sendInitialAnalytics(customerId: Long?) = analytics.sendInitialAnalytics(customerId)

    override fun clearCustomerIdAndPushBufferedEvents() = analytics.clearCustomerIdAndPushBufferedEvents()

    override fun enableAnalytics(enable: Boolean) = analytics.enable(enable)

    override fun sendAnalyticsError(action: String, subcategory: String, data: AnalyticsData) =
        analytics.sendAnalyticsError(action, subcategory, data)

    override fun sendSMSFallbackAnalytics(customer: Customer?, rentalResponse: Rental?, distanceFromVehicle: Float?) =
        analytics.sendSMSFallbackAnalytics(customer, rentalResponse, distanceFromVehicle)

    override fun sendRentalAnalytics(customerLocation: LatLng, customer: Customer, rental: Rental) =
        analytics.sendRentalAnalytics(customerLocation, customer, rental)

    override fun sendOutOfRangeErrorAnalytics(
        operationType: String,
        customerId: Long?,
        rentalResponse: Rental?,
        distanceFromVehicle: Float?
    ) = analytics.sendOutOfRangeErrorAnalytics(operationType, customerId, rentalResponse, distanceFromVehicle)
}
