package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A circular area that shows notifications when the customer enters it, before a reservation
 * and/or during a booking.
 */
data class Geofence(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("radius") val radius: Float?,
    @Expose @SerializedName("location") val location: Location?,
    @Expose @SerializedName("app_notification_infos") val appNotificationInfos: List<AppNotificationInfo>?,
    @Expose @SerializedName("show_pre_reservation") val showPreReservation: Boolean?,
    @Expose @SerializedName("show_in_booking") val showInBooking: Boolean?
) {
    /** The centre of the area and the services it belongs to. */
    data class Location(
        @Expose @SerializedName("lat") val latitude: Double,
        @Expose @SerializedName("lng") val longitude: Double,
        @Expose @SerializedName("services") val services: List<Long>?
    )
}
