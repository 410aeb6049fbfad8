/*
 * Builds the request body for booking a scheduled rental, for Gson serialization. Constructor
 * values without @Expose are copied into annotated properties that carry the wire names. The
 * customer id is read from the logged-in customer when the object is built, not when it is sent.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.interfaces.Lordedex

data class ScheduledRentalRequest(
        val stationId: String,
        val availableVehicleTypeDetailId: String,
        val availableVehicleTypeDetailServiceId: String,
        val startDate: String,
        val endDate: String,
        @Expose
        @SerializedName("addon_data")
        val addons: List<AddOnRequest>? = null,
        @Expose
        @SerializedName("rental_reason")
        val reason: String? = null
) {

    @Expose
    @SerializedName("vehicle_type_id")
    val vehicleTypeId: String = availableVehicleTypeDetailId

    /**
     * Var, so the station can be changed after construction, unlike the date fields.
     */
    @Expose
    @SerializedName("start_station_id")
    var startStationId: String = stationId

    // Requires a logged-in customer; fails otherwise.
    @Expose
    @SerializedName("customer_id")
    val customerId: String = Lordedex.getInstance().getLoggedInCustomer()?.id!!.toString()

    @Expose
    @SerializedName("service_id")
    var serviceId: String = availableVehicleTypeDetailServiceId

    @Expose
    @SerializedName("start_date_time")
    val startDateTime: String = startDate

    @Expose
    @SerializedName("end_date_time")
    val endDateTime: String = endDate

    /**
     * Constant sent unchanged in every booking body.
     */
    @Expose
    @SerializedName("reservation_mode")
    private val reservationMode: String = "ANDROID_APP"

    /**
     * Add-on selection, also reused by UpdateScheduledRentalRequest.
     */
    data class AddOnRequest(
            @Expose
            @SerializedName("addon_id")
            val id: Int,
            @Expose
            @SerializedName("is_terms_accepted")
            val isTermsAccepted: Boolean?
    )
}
