/*
 * Wraps a value with an expiry moment fixed once at construction as the provider's current date
 * plus the configured seconds, then compares that moment with a fresh provider date on each check.
 */
package com.lordedex.api.impl.utils

import com.lordedex.api.impl.utils.date.DateProvider

import org.apache.commons.lang3.time.DateUtils

import java.util.Date

internal data class Expiration<out T>(
    val data: T,
    private val timeUntilExpiration: TimeUntilExpiration,
    private val dateProvider: DateProvider = DateProvider()
) {
    private val expirationDate: Date =
        DateUtils.addSeconds(dateProvider.currentDate(), timeUntilExpiration.expirationTimeInSeconds)
    /**
     * Strictly before, so at the exact expiry instant the value still counts as not expired.
     */
    val isExpired get() = expirationDate.before(dateProvider.currentDate())
    val isNotExpired get() = !isExpired
}
