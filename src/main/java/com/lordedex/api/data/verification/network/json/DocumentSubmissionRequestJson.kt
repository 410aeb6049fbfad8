package com.lordedex.api.data.verification.network.json

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Marks the customer's document submission as complete.
 */
data class DocumentSubmissionRequestJson(
    @Expose @SerializedName("submission_complete") val submissionComplete: Boolean
)
