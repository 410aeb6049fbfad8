package com.lordedex.api.impl.responses.rentalextension

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The latest end a scheduled rental can be extended to.
 */
data class MaxRentalExtensionDetails(
    @Expose @SerializedName("max_end_date_time") val maxEndDateTime: String?
)
