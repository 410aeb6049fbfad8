/*
 * Carries the phone number and email for a password reset, sent by Gson under those keys; either
 * may be null.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ResetPasswordRequest(
    @SerializedName("phone_number")
    @Expose
    val phoneNumber: String?,

    @SerializedName("email")
    @Expose
    val email: String?
)
