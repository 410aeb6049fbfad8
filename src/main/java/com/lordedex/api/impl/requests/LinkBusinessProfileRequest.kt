/*
 * Body for linking a business profile. It uses the same JSON key as
 * CustomerSerializedNames.BUSINESS_ACTIVATION_CODE.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LinkBusinessProfileRequest (
        @SerializedName("business_profile_activation_code")
        @Expose
        val activationCode: String
)
