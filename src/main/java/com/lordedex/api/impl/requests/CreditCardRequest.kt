/*
 * Gson body for adding a card: the Stripe token, whether the card is in use, its tag, and an
 * optional user position.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.responses.CreditCard

/**
 * cardTagResponse is private, so it is only written to JSON. userLat and userLon are nullable.
 */
data class CreditCardRequest (
        @SerializedName("stripe_token")
        @Expose
        val token: String,

        @SerializedName("in_use")
        @Expose
        val inUse: Boolean,

        @SerializedName("card_tag")
        @Expose
        private val cardTagResponse: CreditCard.CardTag,

        @SerializedName("lat")
        @Expose
        val userLat: Double?,

        @SerializedName("lng")
        @Expose
        val userLon: Double?
)
