/*
 * Describes one condition location with its names, translation key and image URL, and nests the
 * condition types and sublocations listed under it.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null; name_display maps to nameDisplay and i18n_key to i18nKey.
 */
data class VehicleConditionLocation(
    @SerializedName("id") @Expose val id: String,
    @SerializedName("name") @Expose val name: String?,
    @SerializedName("name_display") @Expose val nameDisplay: String?,
    @SerializedName("i18n_key") @Expose val i18nKey: String?,
    @SerializedName("condition_types") @Expose val conditionTypes: List<VehicleConditionType>?,
    @SerializedName("image_url") @Expose val imageUrl: String?,
    @SerializedName("sublocations") @Expose val subLocations: List<VehicleConditionSubLocation>?
)
