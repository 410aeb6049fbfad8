/*
 * Models one vehicle condition record decoded from JSON, linking it to its vehicle, its incident
 * and the location, sublocation, size and type it is classified under.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All fields but id are nullable, so callers must handle absent nested objects; a null isResolved
 * is distinct from false.
 */
data class VehicleCondition(
    @SerializedName("id") @Expose val id: String,
    @SerializedName("vehicle") @Expose val vehicle: Vehicle?,
    @SerializedName("incident") @Expose val incident: VehicleIncidentResponse?,
    @SerializedName("location") @Expose val vehicleConditionLocation: VehicleConditionLocation?,
    @SerializedName("sublocation") @Expose val vehicleConditionSublocation: VehicleConditionSubLocation?,
    @SerializedName("size") @Expose val vehicleConditionSize: VehicleConditionSize?,
    @SerializedName("type") @Expose val vehicleConditionType: VehicleConditionType?,
    @SerializedName("description") @Expose val description: String?,
    @SerializedName("is_resolved") @Expose val isResolved: Boolean?
)
