/*
 * Cache slot: key, value and write time, volatile across threads.
 */
package com.lordedex.api.data.network.inmemorycache

internal class CacheEntry<Value : Any>(
    val key: String,
    @Volatile
    var value: Value,
    @Volatile
    var lastUpdated: Long = Long.MAX_VALUE
)
