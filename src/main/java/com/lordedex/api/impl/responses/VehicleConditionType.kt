/*
 * Gson model of one condition type, with optional names and i18n key and the has_size and
 * has_sublocation flags from JSON.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The false defaults only apply when built from Kotlin; under Gson, missing flags read false as
 * primitive defaults.
 */
data class VehicleConditionType(
        @Expose @SerializedName("id")
        val id: String,
        @Expose @SerializedName("name")
        val name: String?,
        @Expose @SerializedName("name_display")
        val nameDisplay: String?,
        @Expose @SerializedName("i18n_key")
        val i18nKey: String?,
        @Expose @SerializedName("has_size")
        val hasSize: Boolean = false,
        @Expose @SerializedName("has_sublocation")
        val hasSubLocation: Boolean = false
)
