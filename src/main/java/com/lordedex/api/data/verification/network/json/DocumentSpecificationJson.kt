package com.lordedex.api.data.verification.network.json

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A document photo the backend asks for, as it sends it; orderingNumber gives the capture order.
 */
data class DocumentSpecificationJson(
    @Expose @SerializedName("id") val id: String,
    @Expose @SerializedName("photo_type") val photoType: String,
    @Expose @SerializedName("display_name") val displayName: String,
    @Expose @SerializedName("required") val required: Boolean,
    @Expose @SerializedName("ordering_number") val orderingNumber: Int
)
