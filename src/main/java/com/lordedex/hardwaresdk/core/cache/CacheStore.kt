package com.lordedex.hardwaresdk.core.cache

/**
 * Storage the hardware SDK keeps its per-type records in; the app supplies the implementation.
 */
interface CacheStore {
    suspend fun <T> add(cache: T, clazz: Class<T>): Long
    suspend fun <T> clear(identifierId: Long, clazz: Class<T>)
    suspend fun <T> clearAll(clazz: Class<T>)
    suspend fun <T> getAll(clazz: Class<T>): List<T>
}
