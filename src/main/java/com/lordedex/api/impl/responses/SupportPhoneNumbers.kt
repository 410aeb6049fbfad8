package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The support numbers that serve a position, best first.
 */
data class SupportPhoneNumbers(
    @Expose @SerializedName("support_phone_numbers") val supportPhoneNumbers: List<SupportPhoneNumber>?
) {
    data class SupportPhoneNumber(
        @Expose @SerializedName("phone_number") val phoneNumber: String
    )
}
