/*
 * Caches values by string key for a fixed duration, timing entries with the injected nanosecond
 * clock. Entries live in a concurrent map. When the duration is finite, a synchronized ordered set
 * also tracks them so that expired ones can be swept from its head. Put and clear(key) sweep
 * first, while get sweeps only after finding its own entry expired.
 */
package com.lordedex.api.data.network.inmemorycache

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds

class InMemoryCache<Value : Any>(
    private val expirationDuration: Duration,
    private val timeProvider: TimeProvider = SystemTimeProvider()
) {
    private val cacheEntries = ConcurrentHashMap<String, CacheEntry<Value>>()
    /**
     * An infinite duration means nothing expires, so no queue is kept and every sweep is skipped.
     */
    private val writeQueue: MutableSet<CacheEntry<Value>>? =
        if (expirationDuration.isFinite()) Collections.synchronizedSet(ReorderingLinkedHashSet<CacheEntry<Value>>()) else null

    private fun clearExpiredEntries(currentTimestamp: Long) {
        writeQueue?.run {
            synchronized(this) {
                val writeQueueIterator = this.iterator()
                while (writeQueueIterator.hasNext()) {
                    val entry = writeQueueIterator.next()
                    if (isExpired(entry, currentTimestamp)) {
                        cacheEntries.remove(entry.key)
                        writeQueueIterator.remove()
                    } else {
                        // Stops at the first live entry, on the basis that entries behind it were
                        // written later.
                        break
                    }
                }
            }
        }
    }

    private fun isExpired(entry: CacheEntry<Value>, currentTimestamp: Long): Boolean =
        (currentTimestamp - entry.lastUpdated).nanoseconds >= expirationDuration

    fun clear(key: String) {
        val currentTimestamp = timeProvider.getCurrentTimeNanos()
        clearExpiredEntries(currentTimestamp)
        cacheEntries.remove(key)?.apply { writeQueue?.remove(this) }
    }

    fun clearAll() {
        cacheEntries.clear()
        writeQueue?.run { clear() }
    }

    operator fun get(key: String): Value? {
        val currentTimestamp = timeProvider.getCurrentTimeNanos()
        val entry = cacheEntries[key]
        return if (entry != null) {
            if (isExpired(entry, currentTimestamp)) {
                clearExpiredEntries(currentTimestamp)
                null
            } else {
                entry.value
            }
        } else {
            null
        }
    }

    fun put(key: String, value: Value) {
        val currentTimestamp = timeProvider.getCurrentTimeNanos()
        clearExpiredEntries(currentTimestamp)
        // Updating an existing entry refreshes its timestamp before adding it to the queue again.
        cacheEntries[key]?.apply {
            lastUpdated = currentTimestamp
            writeQueue?.add(this)
            this.value = value
        } ?: CacheEntry(key, value, currentTimestamp).apply {
            writeQueue?.add(this)
            cacheEntries[key] = this
        }
    }
}
