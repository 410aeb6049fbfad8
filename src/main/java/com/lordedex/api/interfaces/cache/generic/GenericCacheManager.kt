/*
 * Declares suspend cache operations keyed by element class; addCache returns a Long, and the
 * single-entry get, update and clear calls take a Long identifier.
 */
package com.lordedex.api.interfaces.cache.generic

/**
 * Generic interface to handle caching.
 */
interface GenericCacheManager {

    suspend fun <T> addCache(cache: T, clazz: Class<T>):Long
    suspend fun <T> getCache(identifierId: Long, clazz: Class<T>):T?
    suspend fun <T> updateCache(cache: T, clazz: Class<T>, identifierId:Long)
    suspend fun <T> clearCache(identifierId: Long, clazz: Class<T>)
    suspend fun <T> clearAllCache(clazz: Class<T>)
    suspend fun <T> getAllCacheOfType(clazz: Class<T>) : List<T>
    /**
     * Unlike clearAllCache, this takes no class argument.
     */
    suspend fun clearTable()
}
