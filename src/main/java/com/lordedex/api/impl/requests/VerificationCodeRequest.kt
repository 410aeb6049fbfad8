package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Where a verification code is sent: the phone number (SMS) or the e-mail address.
 */
data class VerificationCodeRequest(
    @Expose @SerializedName(CustomerSerializedNames.PHONE_NUMBER) val phoneNumber: String? = null,
    @Expose @SerializedName(CustomerSerializedNames.EMAIL) val email: String? = null
)
