package com.lordedex.api.impl.mapper

import com.google.gson.annotations.SerializedName

/**
 * How a code or link reaches the customer.
 */
enum class NotificationMode {
    @SerializedName("sms") SMS,
    @SerializedName("email") EMAIL
}
