package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The incident a vehicle condition was reported under.
 */
data class VehicleIncidentResponse(
    @SerializedName("id") @Expose val id: String,
    @SerializedName("description") @Expose val description: String?
)
