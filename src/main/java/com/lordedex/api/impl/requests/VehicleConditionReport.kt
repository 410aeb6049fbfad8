/*
 * Condition report whose user-reported time is held as a Date, converted to and from
 * VehicleConditionReportInternal, which holds that time as a string. Both directions turn an
 * IllegalAccessException from the conversion into a null time; other exceptions propagate.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.convertToDateTime
import com.lordedex.api.impl.convertToDateTimeString
import java.util.Date

data class VehicleConditionReport(
        @Expose
        @SerializedName("rental_id")
        internal val rentalId: Long = 0,
        @Expose
        @SerializedName("app_reported_date_time")
        internal val appReportedDateTime: String? = null,
        @Expose
        @SerializedName("description")
        val description: String?,
        @Expose
        @SerializedName("lat")
        internal val lat: Double? = null,
        @Expose
        @SerializedName("lng")
        internal val lng: Double? = null,
        @Expose
        @SerializedName("occurred_during_rental")
        val occurredDuringRental: Boolean,
        @Expose
        @SerializedName("user_reported_date_time")
        val userReportedDateTime: Date?,
        @Expose
        @SerializedName("user_reported_geolocation")
        val userReportedGeolocation: String?,
        @Expose
        @SerializedName("vehicle_conditions")
        val vehicleConditions: List<VehicleConditionRequest>?) {

    /**
     * Builds a new internal object on every access; only userReportedDateTime is converted, and
     * every other field is copied as is.
     */
    internal val vehicleConditionReportInternal: VehicleConditionReportInternal
            get() = VehicleConditionReportInternal(
                rentalId = rentalId,
                appReportedDateTime = appReportedDateTime,
                description = description,
                lat = lat,
                lng = lng,
                occurredDuringRental = occurredDuringRental,
                userReportedDateTime = try { userReportedDateTime?.convertToDateTimeString() } catch (ex: IllegalAccessException) { null },
                userReportedGeolocation = userReportedGeolocation,
                vehicleConditions = vehicleConditions
            )

    companion object {
        // Null input gives null. Arguments are passed by position in constructor order, so
        // reordering the constructor parameters, such as lat and lng which share a type, would
        // misassign values without a compile error.
        internal fun from(vehicleConditionReportInternal: VehicleConditionReportInternal?): VehicleConditionReport? {
            return vehicleConditionReportInternal?.run {
                VehicleConditionReport(rentalId, appReportedDateTime, description, lat, lng, occurredDuringRental, (try { userReportedDateTime?.convertToDateTime() } catch (ex: IllegalAccessException) { null }), userReportedGeolocation, vehicleConditions)
            }
        }
    }
}
