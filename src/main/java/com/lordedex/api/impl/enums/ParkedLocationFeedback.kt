/*
 * Enum of parked-location kinds, in which each constant's code and its Gson serialized name both
 * equal the constant's own name.
 */
package com.lordedex.api.impl.enums

import com.google.gson.annotations.SerializedName

enum class ParkedLocationFeedback(var code: String) {
    @SerializedName("LOT_PROVIDER")
    LOT_PROVIDER("LOT_PROVIDER"), @SerializedName("LOT_OTHER")
    LOT_OTHER("LOT_OTHER"), @SerializedName("ONSTREET")
    ONSTREET("ONSTREET"), @SerializedName("UNKNOWN")
    UNKNOWN("UNKNOWN");

}
