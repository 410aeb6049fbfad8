package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The backend's confirmation of an activated promo code.
 */
data class ActivatePromoCode(
    @Expose @SerializedName("code") val code: String?
)
