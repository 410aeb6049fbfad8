package com.lordedex.api.data.network.inmemorycache

/**
 * Source of the timestamps that InMemoryCache compares with its expiration.
 */
interface TimeProvider {
    fun getCurrentTimeNanos(): Long
}
