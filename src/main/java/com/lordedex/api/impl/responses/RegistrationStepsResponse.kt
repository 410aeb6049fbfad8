package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The registration steps the customer still has to complete.
 */
data class RegistrationStepsResponse(
    @Expose @SerializedName("steps") val steps: List<String>?
)
