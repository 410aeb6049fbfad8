package com.lordedex.api.impl.responses.rentalextension

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The price of a scheduled rental with a changed end, and the difference to the booked price.
 */
data class ScheduledRentalPricingDetails(
    @Expose @SerializedName("new_rental_price") val newRentalPrice: String?,
    @Expose @SerializedName("difference_price") val differencePrice: String?
)
