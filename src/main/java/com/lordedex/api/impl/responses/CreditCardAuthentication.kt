package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The token needed to add a card through the payment provider's card-entry page.
 */
data class CreditCardAuthentication(
    @Expose @SerializedName("client_token") val clientToken: String?
)
