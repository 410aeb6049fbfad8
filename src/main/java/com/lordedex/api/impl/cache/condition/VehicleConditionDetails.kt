/*
 * Public Gson form of cached vehicle condition details, with conversion to and from the internal
 * form the cache stores: the three lists pass through unchanged, and only the pending report is
 * converted between its public and internal types.
 */
package com.lordedex.api.impl.cache.condition

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.requests.VehicleConditionReport
import com.lordedex.api.impl.responses.VehicleCondition
import com.lordedex.api.impl.responses.VehicleConditionLocation
import com.lordedex.api.impl.responses.VehicleConditionSize

data class VehicleConditionDetails(
    @Expose @SerializedName("vehicle_condition_locations") val vehicleConditionLocations: List<VehicleConditionLocation>?,
    @Expose @SerializedName("vehicle_condition_sizes") val vehicleConditionSizes: List<VehicleConditionSize>?,
    @Expose @SerializedName("vehicle_conditions") val existingConditions: List<VehicleCondition>?,
    @Expose @SerializedName("incident_request") val unSyncedVehicleConditionReport: VehicleConditionReport? = null,
) {
  /**
   * The ?. leaves the internal report null when no report is pending, rather than converting it.
   */
  internal fun getVehicleConditionDetailsInternal(): VehicleConditionDetailsInternal {
    return VehicleConditionDetailsInternal(
        vehicleConditionLocations = this.vehicleConditionLocations,
        vehicleConditionSizes = this.vehicleConditionSizes,
        existingConditions = this.existingConditions,
        unSyncedVehicleConditionReport = this.unSyncedVehicleConditionReport?.vehicleConditionReportInternal
    )
  }

  companion object {
    /**
     * The report goes to VehicleConditionReport.from with no null check, so that method receives
     * null whenever nothing is pending.
     */
    internal fun from(vehicleConditionDetails: VehicleConditionDetailsInternal): VehicleConditionDetails {
      return VehicleConditionDetails(
          vehicleConditionLocations = vehicleConditionDetails.vehicleConditionLocations,
          vehicleConditionSizes = vehicleConditionDetails.vehicleConditionSizes,
          existingConditions = vehicleConditionDetails.existingConditions,
          unSyncedVehicleConditionReport = VehicleConditionReport.from(vehicleConditionDetails.unSyncedVehicleConditionReport)
      )
    }
  }
}
