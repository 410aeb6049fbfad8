/*
 * Gson model of a vehicle condition report for a rental, filled from JSON through the @Expose and
 * @SerializedName mappings. The rental id is read from either the "rental" or the "rental_id" key,
 * and the report carries an optional list of VehicleCondition entries.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so Kotlin generates no no-arg constructor. Gson then creates
 * instances without running it, so a missing key leaves 0, null or false even in non-null fields
 * like occurredDuringRental.
 */
internal data class VehicleConditionReportResponse(

        @Expose @SerializedName(value = "rental", alternate = ["rental_id"])
        internal val rentalId: Long = 0,

        @Expose @SerializedName("app_reported_date_time")
        internal val appReportedDateTime: String? = null,

        @Expose @SerializedName("description")
        val description: String?,

        @Expose @SerializedName("lat")
        internal val lat: Double? = null,

        @Expose @SerializedName("lng")
        internal val lng: Double? = null,

        @Expose @SerializedName("occurred_during_rental")
        val occurredDuringRental: Boolean,

        @Expose @SerializedName("user_reported_date_time")
        val userReportedDateTime: String?,

        @Expose @SerializedName("user_reported_geolocation")
        val userReportedGeolocation: String?,

        @Expose @SerializedName("vehicle_conditions")
        val vehicleConditions: List<VehicleCondition>?
)
