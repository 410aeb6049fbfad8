package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A document kept for a vehicle (for example its insurance card).
 */
data class VehicleDocument(
    @Expose @SerializedName("document_url") val documentUrl: String?
) {
    /** Sent as the "type" query value. */
    enum class VehicleDocumentType(private val value: String) {
        INSURANCE("insurance");

        override fun toString(): String = value
    }
}
