package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A reason a customer can give with a rental rating; stringResource is its text key.
 */
data class RatingReason(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("string_resource") val stringResource: String?
)
