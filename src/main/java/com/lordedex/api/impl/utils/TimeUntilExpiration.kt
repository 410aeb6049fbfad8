package com.lordedex.api.impl.utils

/**
 * How long a cached value stays valid.
 */
internal enum class TimeUntilExpiration(val expirationTimeInSeconds: Int) {
    IMMEDIATE(0),
    FIFTEEN_MINUTES(15 * 60)
}
