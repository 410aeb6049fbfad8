package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The customer's promo credits and the usable balance as display text.
 */
data class CreditBalanceInfo(
    @Expose @SerializedName("credits") val credits: List<Credit>?,
    @Expose @SerializedName("usable_balance_amount_string") val usableBalanceAmountString: String?
)
