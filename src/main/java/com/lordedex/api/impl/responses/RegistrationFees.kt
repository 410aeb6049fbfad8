package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The membership fee charged at registration, as an amount and as display text.
 */
data class RegistrationFees(
    @Expose @SerializedName("fee") val fee: Double?,
    @Expose @SerializedName("display_fee") val displayFee: String?
)
