package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The marker type a vehicle is shown with; name matches a [VehicleMarkerUrl].
 */
class VehicleMarkerType(
    @Expose @SerializedName("name") var name: String?
)
