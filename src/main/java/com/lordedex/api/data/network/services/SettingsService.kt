package com.lordedex.api.data.network.services

import com.lordedex.api.impl.responses.Settings
import retrofit2.http.GET

/**
 * Retrofit service for the tenant settings, resolved against the core endpoint (ENDPOINT_URL).
 */
interface SettingsService {

    @GET("/api/v2/settings/")
    suspend fun getSettings(): Settings
}
