package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A vehicle type that can be booked at a station for the requested dates, with its price where the
 * backend computed one (a multi-day package's final price).
 */
data class AvailableVehicleTypeDetail(
    @Expose @SerializedName("vehicle_type") val vehicleType: VehicleType?,
    @Expose @SerializedName("price") val price: Price? = null
)
