package com.lordedex.api.impl.responses

import com.google.gson.annotations.SerializedName

/**
 * The profiles a customer holds: personal only, business only, or both (hybrid).
 */
enum class ProfileType {
    @SerializedName("personal") PERSONAL,
    @SerializedName("business") BUSINESS,
    @SerializedName("hybrid") HYBRID
}
