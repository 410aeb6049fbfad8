package com.lordedex.api.domain.userprofile

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.requests.CustomerSerializedNames

/**
 * A new mailing address, with the locale it is written in.
 */
data class UpdateMailingAddressRequest(
    @Expose @SerializedName(CustomerSerializedNames.MAILING_ADDRESS) val mailingAddress: String?,
    @Expose @SerializedName(CustomerSerializedNames.LOCALE) val locale: String?
)
