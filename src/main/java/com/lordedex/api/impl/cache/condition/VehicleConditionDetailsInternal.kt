/*
 * Internal twin of the public condition details, holding the internal report type; the cache
 * entity stores it in its data column through its type converter.
 */
package com.lordedex.api.impl.cache.condition

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.requests.VehicleConditionReportInternal
import com.lordedex.api.impl.responses.VehicleCondition
import com.lordedex.api.impl.responses.VehicleConditionLocation
import com.lordedex.api.impl.responses.VehicleConditionSize

/**
 * Serialized names match the public class, so both forms use the same JSON keys; the report
 * defaults to null.
 */
internal data class VehicleConditionDetailsInternal(
    @Expose @SerializedName("vehicle_condition_locations") val vehicleConditionLocations: List<VehicleConditionLocation>?,
    @Expose @SerializedName("vehicle_condition_sizes") val vehicleConditionSizes: List<VehicleConditionSize>?,
    @Expose @SerializedName("vehicle_conditions") val existingConditions: List<VehicleCondition>?,
    @Expose @SerializedName("incident_request") val unSyncedVehicleConditionReport: VehicleConditionReportInternal? = null,
)
