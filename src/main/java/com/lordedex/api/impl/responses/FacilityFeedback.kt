package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Feedback stored for a parking facility.
 */
data class FacilityFeedback(
    @Expose @SerializedName("comment") val comment: String?,
    @Expose @SerializedName("is_positive") val isPositive: Boolean
)
