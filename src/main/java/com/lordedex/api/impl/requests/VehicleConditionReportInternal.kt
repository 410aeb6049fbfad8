package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The stored form of a [VehicleConditionReport]: the same fields, with the user-reported date as
 * an ISO 8601 string.
 */
internal data class VehicleConditionReportInternal(
    @Expose @SerializedName("rental_id") val rentalId: Long,
    @Expose @SerializedName("app_reported_date_time") val appReportedDateTime: String?,
    @Expose @SerializedName("description") val description: String?,
    @Expose @SerializedName("lat") val lat: Double?,
    @Expose @SerializedName("lng") val lng: Double?,
    @Expose @SerializedName("occurred_during_rental") val occurredDuringRental: Boolean,
    @Expose @SerializedName("user_reported_date_time") val userReportedDateTime: String?,
    @Expose @SerializedName("user_reported_geolocation") val userReportedGeolocation: String?,
    @Expose @SerializedName("vehicle_conditions") val vehicleConditions: List<VehicleConditionRequest>?
)
