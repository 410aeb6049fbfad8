package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A finished or current rental with what it cost, how it was paid and how the customer rated it.
 */
data class RentalDetail(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("vehicle") val vehicle: Vehicle?,
    @Expose @SerializedName("rating") val rating: Rating?,
    @Expose @SerializedName("total_to_charge_display") val totalToChargeDisplay: String?,
    @Expose @SerializedName("payments") val payments: List<Payment>?,
    @Expose @SerializedName("payment_display") val paymentDisplay: List<Rental.PaymentDisplay>?
) {
    data class Rating(
        @Expose @SerializedName("score") val score: Int?
    )

    /** A charge of the rental to a card. */
    data class Payment(
        @Expose @SerializedName("cc_last_four_digits") val ccLastFourDigits: String?
    )
}
