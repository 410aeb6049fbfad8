package com.lordedex.api.impl.responses.rentalextension

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.responses.Price

/**
 * The price of a scheduled rental with a changed end, and the difference to the booked price.
 */
data class ScheduledRentalPricingDetails(
    @Expose @SerializedName("new_rental_price") val newRentalPrice: Price?,
    @Expose @SerializedName("difference_price") val differencePrice: DifferencePrice?
) {
    /** How much more the changed rental costs: in all, for the rental time and for its add-ons. */
    data class DifferencePrice(
        @Expose @SerializedName("amount_display") val amountDisplay: String?,
        @Expose @SerializedName("rental_estimate_display") val rentalEstimateDisplay: String?,
        @Expose @SerializedName("addon_price_display") val addonPriceDisplay: String?
    )
}
