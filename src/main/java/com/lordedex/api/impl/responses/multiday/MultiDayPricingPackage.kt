package com.lordedex.api.impl.responses.multiday

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A multi-day package of a vehicle: how many days, at what price.
 */
data class MultiDayPricingPackage(
    @Expose @SerializedName("days") val days: Double,
    @Expose @SerializedName("price_display") val priceDisplay: String?
)
