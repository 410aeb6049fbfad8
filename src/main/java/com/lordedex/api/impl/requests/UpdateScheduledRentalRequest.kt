/*
 * Request body for changing a scheduled rental's add-ons or end time, with the end Date turned
 * into a string when the object is built.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.convertToDateTimeString
import java.util.Date

data class UpdateScheduledRentalRequest
    constructor(
        @Expose
        @SerializedName("addon_data")
        val addons: List<ScheduledRentalRequest.AddOnRequest>? = null,
        val endTime: Date? = null,
        @Expose
        @SerializedName("end_date_time")
        val endDateTimeString: String? = endTime?.let { it.convertToDateTimeString() }
)
