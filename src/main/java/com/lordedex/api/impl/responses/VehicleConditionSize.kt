/*
 * Gson model of one size choice, with a required id and i18n key and optional raw and display
 * names.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VehicleConditionSize(
        @Expose @SerializedName("id")
        val id: String,
        @Expose @SerializedName("i18n_key")
        val i18nKey: String,
        @SerializedName("name")
        @Expose
        val name: String?,
        @SerializedName("name_display")
        @Expose
        val nameDisplay: String?
)
