/*
 * Carries the location and size choices decoded from the locations and sizes JSON arrays.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Either list may be null.
 */
internal data class VehicleConditionChoicesResponse(
    @SerializedName("locations") @Expose val locations: List<VehicleConditionLocation>?,
    @SerializedName("sizes") @Expose val sizes: List<VehicleConditionSize>?
)
