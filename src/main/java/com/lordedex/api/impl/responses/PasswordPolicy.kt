package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The password rules of the backend: required character classes, length limits and how many
 * earlier passwords may not be reused.
 */
data class PasswordPolicy(
    @Expose @SerializedName("require_lowercase") val requireLowercase: Boolean,
    @Expose @SerializedName("require_uppercase") val requireUppercase: Boolean,
    @Expose @SerializedName("require_number") val requireNumber: Boolean,
    @Expose @SerializedName("require_special") val requireSpecial: Boolean,
    @Expose @SerializedName("last_x_passwords") val lastXPasswords: Int,
    @Expose @SerializedName("max_chars") val maxChars: Int,
    @Expose @SerializedName("min_chars") val minChars: Int
)
