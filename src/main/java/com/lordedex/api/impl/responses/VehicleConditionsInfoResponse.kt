/*
 * Gson model that holds the condition choices and the current condition list, and repacks them
 * into a VehicleConditionDetailsInternal.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lordedex.api.impl.cache.condition.VehicleConditionDetailsInternal

internal data class VehicleConditionsInfoResponse(

        @Expose @SerializedName("vehicle_conditions_choices")
        val choices: VehicleConditionChoicesResponse?,

        @Expose @SerializedName("vehicle_conditions")
        val conditions: List<VehicleCondition>?) {
    /**
     * Passes locations and sizes from the choices and the list of conditions; a null choices gives
     * null for both, and the conditions list is passed as is, even when null.
     */
    fun getVehicleConditionDetails(): VehicleConditionDetailsInternal {
        return VehicleConditionDetailsInternal(
                choices?.locations,
                choices?.sizes,
                conditions)
    }
}
