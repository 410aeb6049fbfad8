package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A payment card of the customer; inUse marks the default card.
 */
data class CreditCard(
    @Expose @SerializedName("id") val cardId: String,
    @Expose @SerializedName("card_type") val cardType: String?,
    @Expose @SerializedName("last_four_digits") val lastFourDigits: String?,
    @Expose @SerializedName("in_use") val inUse: Boolean,
    @Expose @SerializedName("is_membership") val isMembership: Boolean,
    @Expose @SerializedName("card_tag") val cardTag: CardTag?
) {

    /** Whether a card pays personal or business rentals. */
    enum class CardTag {
        @SerializedName("personal") PERSONAL,
        @SerializedName("business") BUSINESS
    }
}
