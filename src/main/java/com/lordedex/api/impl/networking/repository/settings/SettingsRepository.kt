/*
 * Loads settings on the IO dispatcher through a caching strategy, giving it the remote service
 * call, the settings cache and a strict timeout policy. The default strategy is the shared
 * CachingStrategy object.
 */
package com.lordedex.api.impl.networking.repository.settings

import com.lordedex.api.data.network.services.SettingsService
import com.lordedex.api.data.network.strategies.CachingStrategy
import com.lordedex.api.data.network.strategies.TimeoutPolicy
import com.lordedex.api.impl.responses.Settings
import com.lordedex.api.offline.objectcache.SettingsCache
import com.lordedex.api.utils.error.exception.offline.OfflineModeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SettingsRepository(
    private val settingsApiService: SettingsService,
    private val settingsCache: SettingsCache,
    private val cachingStrategy: CachingStrategy = CachingStrategy
) {

    /**
     * @throws OfflineModeException if settings are not found in cache
     */
    suspend fun getSettings(): Settings = withContext(Dispatchers.IO) {
        // The service call is passed as an unevaluated lambda, so it runs only if the strategy
        // chooses to invoke it.
        return@withContext cachingStrategy.networkFirst({
            settingsApiService.getSettings()
        }, settingsCache, TimeoutPolicy.STRICT)
    }
}
