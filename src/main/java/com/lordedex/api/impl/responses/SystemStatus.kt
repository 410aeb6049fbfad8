package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The backend's announced state (for example an outage) with its message.
 */
data class SystemStatus(
    @Expose @SerializedName("status") val status: String?,
    @Expose @SerializedName("message") val message: String?
)
