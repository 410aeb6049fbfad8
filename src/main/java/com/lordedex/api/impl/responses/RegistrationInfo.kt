package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * What registering at a position involves; registrationFeeDetails is absent where no fee applies.
 */
data class RegistrationInfo(
    @Expose @SerializedName("registration_fee_details") val registrationFeeDetails: RegistrationFees?
)
