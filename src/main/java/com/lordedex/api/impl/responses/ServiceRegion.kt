package com.lordedex.api.impl.responses

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An area within a service (as GeoJSON) with the restriction enforced in it now and the one
 * enforced before.
 */
data class ServiceRegion(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("geojson") val geoJson: JsonObject?,
    @Expose @SerializedName("currently_enforced_restriction") val currentlyEnforcedRestriction: String?,
    @Expose @SerializedName("old_restriction") val oldRestriction: String?
)
