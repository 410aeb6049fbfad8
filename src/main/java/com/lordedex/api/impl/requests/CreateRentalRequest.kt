/*
 * Gson body for creating a rental. Each property is written under its snake_case SerializedName
 * key, and Expose keeps it in Gson instances that filter on that annotation. pricingId, vendorData
 * and reason may be null.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * reservationMode is private and defaults to 1. It is always serialized as reservation_mode, but
 * callers cannot read it back, though they can still override it when constructing.
 */
data class CreateRentalRequest (
        @SerializedName("customer")
        @Expose
        val customerId: Long,

        @SerializedName("vehicle")
        @Expose
        val vehicleId: Long,

        @SerializedName("instant_rental")
        @Expose
        val instantRental: Boolean,

        @SerializedName("pricing_id")
        @Expose
        val pricingId: String?,

        @SerializedName("vendor_data")
        @Expose
        val vendorData: Map<String, String>?,

        @SerializedName("rental_mode")
        @Expose
        val mode: String,

        @SerializedName("rental_reason")
        @Expose
        val reason: String?,

        @SerializedName("reservation_mode")
        @Expose
        private val reservationMode: Int = 1
)
