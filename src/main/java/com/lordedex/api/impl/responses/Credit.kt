package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One promo credit of the customer: its amount as display text, what granted it and when it expires.
 */
data class Credit(
    @Expose @SerializedName("amount_string") val amountString: String?,
    @Expose @SerializedName("description") val description: String?,
    @Expose @SerializedName("expires_at") val expiresAt: Date
)
