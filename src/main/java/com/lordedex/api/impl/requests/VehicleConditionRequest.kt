package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One reported vehicle condition (an incident): its type, location, size and sub-location.
 */
class VehicleConditionRequest(
    @Expose @SerializedName("vehicle") val vehicleId: Long,
    @Expose @SerializedName("description") val description: String?,
    @Expose @SerializedName("vehicle_condition_type") val vehicleConditionTypeId: String?,
    @Expose @SerializedName("vehicle_condition_location") val vehicleConditionLocationId: String?,
    @Expose @SerializedName("vehicle_condition_size") val vehicleConditionSizeId: String?,
    @Expose @SerializedName("vehicle_condition_sublocation") val vehicleConditionSublocationId: String?
)
