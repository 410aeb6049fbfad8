/*
 * Adapts a GenericCacheManager to the hardware SDK's CacheStore by forwarding each call, with its
 * arguments unchanged, to the matching manager method; it keeps no state of its own.
 */
package com.lordedex.api.interfaces.cache.generic

import com.lordedex.hardwaresdk.core.cache.CacheStore

/**
 * Cache store for the hardware SDK, backed by a [GenericCacheManager]
 */
class HardwareSDKCacheManager (
    private val genericCacheManager: GenericCacheManager
): CacheStore {

    /**
     * The return type is inferred from addCache, so add yields that Long.
     */
    override suspend fun <T> add(cache: T, clazz: Class<T>) =
        genericCacheManager.addCache(cache, clazz)

    override suspend fun <T> clear(identifierId: Long, clazz: Class<T>) =
        genericCacheManager.clearCache(identifierId, clazz)

    override suspend fun <T> clearAll(clazz: Class<T>) =
        genericCacheManager.clearAllCache(clazz)

    /**
     * clearTable, get and update are not overrides, so callers holding only a CacheStore cannot
     * reach them.
     */
    suspend fun clearTable() = genericCacheManager.clearTable()

    suspend fun <T> get(identifierId: Long, clazz: Class<T>) =
        genericCacheManager.getCache(identifierId, clazz)

    override suspend fun <T> getAll(clazz: Class<T>) =
        genericCacheManager.getAllCacheOfType(clazz)

    suspend fun <T> update(cache: T, clazz: Class<T>, identifierId: Long) =
        genericCacheManager.updateCache(cache, clazz, identifierId)
}
