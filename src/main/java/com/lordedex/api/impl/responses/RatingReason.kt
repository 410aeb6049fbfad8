package com.lordedex.api.impl.responses

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A reason a customer can give with a rental rating; stringResource is its text key.
 */
data class RatingReason(
    @Expose @SerializedName("id") val id: Long,
    @Expose @SerializedName("string_resource") val stringResource: String?
) {
    /**
     * The app's text for this reason, looked up by its key; null when the key is missing or the
     * app has no string under it.
     */
    fun getStringResource(context: Context): String? {
        val key = stringResource ?: return null
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id != 0) context.getString(id) else null
    }
}
