package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A vehicle type that can be booked at a station for the requested dates.
 */
data class AvailableVehicleTypeDetail(
    @Expose @SerializedName("vehicle_type") val vehicleType: VehicleType?
)
