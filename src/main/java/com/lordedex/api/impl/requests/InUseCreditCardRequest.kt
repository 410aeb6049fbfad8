/*
 * Names the card to mark in use. It is sent under card_id, even though the property is called
 * credit_card_id.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InUseCreditCardRequest (
        @SerializedName("card_id")
        @Expose
        val credit_card_id: String
)
