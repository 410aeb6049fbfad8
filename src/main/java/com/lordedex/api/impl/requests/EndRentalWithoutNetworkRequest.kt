/*
 * Body for ending a rental offline. It carries only the end time as a string whose format is not
 * checked here.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EndRentalWithoutNetworkRequest(
        @SerializedName("end_datetime")
        @Expose
        val endDatetime: String
)
