package com.lordedex.api.domain.userprofile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.requests.CustomerSerializedNames

/**
 * The profile fields that change; a null field is left as it is.
 */
data class UpdateUserProfileRequest(
    @Expose @SerializedName(CustomerSerializedNames.FIRST_NAME) val firstName: String?,
    @Expose @SerializedName(CustomerSerializedNames.LAST_NAME) val lastName: String?,
    @Expose @SerializedName(CustomerSerializedNames.EMAIL) val email: String?,
    @Expose @SerializedName(CustomerSerializedNames.PHONE_NUMBER) val phoneNumber: String?,
    @Expose @SerializedName(CustomerSerializedNames.MEMBERSHIP_NUMBER) val membershipNumber: String?
)
