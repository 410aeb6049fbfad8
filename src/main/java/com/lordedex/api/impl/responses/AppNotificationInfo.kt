package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A notification shown when the customer enters a geofence.
 */
data class AppNotificationInfo(
    @Expose @SerializedName("geofence") val geofenceId: Long,
    @Expose @SerializedName("image_url") val imageUrl: String?
)
