/*
 * Holds a single door status string, sent as the door_status field.
 */
package com.lordedex.api.impl.requests

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class UpdateDoorStatusRequest(
        @Expose
        @SerializedName("door_status")
        val doorStatus: String
)
