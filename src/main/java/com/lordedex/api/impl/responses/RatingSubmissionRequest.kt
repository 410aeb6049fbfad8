package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A rental rating: the stars, an optional comment and the ids of the chosen reasons.
 */
data class RatingSubmissionRequest(
    @Expose @SerializedName("score") val score: Int,
    @Expose @SerializedName("comment") val comment: String?,
    @Expose @SerializedName("reasons") val reasons: List<String>
)
