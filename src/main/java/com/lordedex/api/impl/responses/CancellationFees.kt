package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * What cancelling a scheduled rental now would cost.
 */
data class CancellationFees(
    @Expose @SerializedName("cancellation_display_price") val cancellationDisplayPrice: String?
)
