/*
 * Persists objects of any class as Gson JSON rows through GeneralizedDao, tagging each row with
 * the class's JVM name so reads and clears are scoped to one type. Every DAO call runs on
 * Dispatchers.IO inside withContext, so callers may suspend from any dispatcher. Writes stamp rows
 * with the analytics session id and kronos clock time. One shared instance comes from getInstance.
 */
package com.lordedex.api.impl.cache.generic

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.impl.utils.GsonUtil
import com.lordedex.api.interfaces.cache.generic.GenericCacheManager
import com.lordedex.api.utils.ClockProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RoomGenericCacheManager private constructor(private val generalCacheDao: GeneralizedDao,
                                                           private val analyticsHandler: AnalyticsHandler) : GenericCacheManager {

    override suspend fun <T> clearAllCache(clazz: Class<T>) {
        withContext(Dispatchers.IO) {
            generalCacheDao.deleteAllCache(clazz.name)
        }
    }

    override suspend fun <T> clearCache(identifierId: Long, clazz: Class<T>) {
        withContext(Dispatchers.IO) {
            generalCacheDao.deleteGeneralCache(identifierId, clazz.name)
        }
    }

    override suspend fun clearTable() {
        withContext(Dispatchers.IO) {
            generalCacheDao.deleteAllRows()
        }
    }

    /**
     * Each stored JSON string is decoded back into clazz; no rows for this class name yields an
     * empty list.
     */
    override suspend fun <T> getAllCacheOfType(clazz: Class<T>): List<T> {
        return withContext(Dispatchers.IO) {
            generalCacheDao.getAllCacheOfType(clazz.name).map {
                GsonUtil.GSON.fromJson(it.data, clazz)
            }
        }
    }

    override suspend fun <T> getCache(identifierId: Long, clazz: Class<T>): T? {
        return withContext(Dispatchers.IO) {
            val genericCache = generalCacheDao.getCacheOfType(identifierId, clazz.name)
            if (genericCache == null) {
                // No row for this id and class name gives null instead of a decoded value.
                return@withContext null
            }
            val dataConverted = GsonUtil.GSON.fromJson(genericCache.data, clazz)
            return@withContext dataConverted
        }
    }

    override suspend fun <T> addCache(cache: T, clazz: Class<T>): Long {
        // The session id is read on the caller's context, before switching to IO.
        val sessionId = analyticsHandler.sessionId
        return withContext(Dispatchers.IO) {
            generalCacheDao.insertGeneralCache(
                GeneralizedEntity(
                    0, sessionId, clazz.name, GsonUtil.GSON.toJson(cache),
                    ClockProvider.kronosClock.getCurrentTimeMs(), ClockProvider.kronosClock.getCurrentTimeMs()))
        }
    }

    override suspend fun <T> updateCache(cache: T, clazz: Class<T>, identifierId: Long) {
        val sessionId = analyticsHandler.sessionId
        withContext(Dispatchers.IO) {
            // No class name is passed here, only the id, session, JSON and one fresh timestamp.
            generalCacheDao.updateGeneralCache(
                GeneralizedEntityUpdate(identifierId, sessionId, GsonUtil.GSON.toJson(cache), ClockProvider.kronosClock.getCurrentTimeMs()))
        }
    }

    companion object {
        @Volatile
        private var instance: RoomGenericCacheManager? = null

        fun getInstance(generalizedDao: GeneralizedDao,
                        analyticsHandler: AnalyticsHandler): RoomGenericCacheManager =
            instance ?: synchronized(this) {
                // The volatile field lets the fast path skip the lock, and the second check inside
                // synchronized stops two threads from each building an instance; arguments from
                // later calls are ignored once one exists.
                instance ?: RoomGenericCacheManager(generalizedDao, analyticsHandler).also { instance = it }
            }
    }
}
