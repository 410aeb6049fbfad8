/*
 * Gson model of one sub-location choice; the display name is typed non-null while the raw name may
 * be null.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VehicleConditionSubLocation(
        @Expose @SerializedName("id")
        val id: String,
        @Expose @SerializedName("name")
        val name: String?,
        @Expose @SerializedName("name_display")
        val display: String,
        @Expose @SerializedName("i18n_key")
        val i18nKey: String
)
