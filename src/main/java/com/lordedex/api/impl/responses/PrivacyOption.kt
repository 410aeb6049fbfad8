package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A consent option the customer decides on (accept or decline).
 */
data class PrivacyOption(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("description") val description: String?,
    @Expose @SerializedName("checkbox_display_default") val checkboxDisplayDefault: Boolean = false,
    @Expose @SerializedName("hide_privacy_option") val hidePrivacyOption: Boolean = false
)
