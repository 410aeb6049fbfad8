package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A multi-day rental of a vehicle: who books it, for how many hours, under which service.
 */
data class MultiDayRentalRequest(
    @Expose @SerializedName("customer_id") val customerId: Long,
    @Expose @SerializedName("rental_hours") val rentalHours: Double,
    @Expose @SerializedName("service_id") val serviceId: Long,
    @Expose @SerializedName("vehicle_id") val vehicleId: Long,
    @Expose @SerializedName("vehicle_type_id") val vehicleTypeId: String
)
