package com.lordedex.massiv.application

import android.app.Application
import analytics.MassivAnalyticsManager
import androidx.lifecycle.ProcessLifecycleOwner
import app.config.AppConfig
import com.lordedex.api.GlobalConfig
import com.lordedex.api.analytics.Analytics
import com.lordedex.api.impl.utils.MassivSharedPreferences
import com.lordedex.api.impl.utils.SdkSupportUtil
import com.lordedex.api.interfaces.Lordedex
import com.lordedex.massiv.api.RetrofitProvider
import com.lordedex.massiv.lifecycle.analytics.AppLifecycleAnalyticsHandler
import com.toyotaconnected.share.R
import timber.log.Timber

/** The app's Application: set up before any screen starts. */
open class MassivApplication : Application() {

    /** Google's web services (map routes), at the address in the system property google.directions.url, else in google_maps_api_url. */
    private val googleApis by lazy { RetrofitProvider(System.getProperty("google.directions.url") ?: getString(R.string.google_maps_api_url)) }

    fun getRetrofitProvider(): RetrofitProvider = googleApis

    /** The SDK's creation has ended (failed too: offline the app goes on with what the SDK cached). */
    private var sdkCreated = false
    private val onSdkCreated = ArrayList<() -> Unit>()

    /** Runs [action] on the main thread once the SDK is created (at once if it already is). */
    fun whenSdkCreated(action: () -> Unit) {
        if (sdkCreated) action() else onSdkCreated.add(action)
    }

    private fun sdkCreated() {
        sdkCreated = true
        onSdkCreated.toList().forEach { it() }
        onSdkCreated.clear()
    }

    override fun onCreate() {
        super.onCreate()
        // The SDK's analytics and request headers need these before it is created.
        Analytics.create(this)
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        SdkSupportUtil.setAppDetails(packageName, packageInfo.versionCode, packageInfo.versionName.orEmpty())
        // The app configuration (tenant switcher or bundled resources) names the endpoints.
        AppConfig.loadFromResources(this)
        // A custom URL stored in preferences overrides the configured endpoint and the API gateway,
        // which the same backend serves.
        val customUrl = MassivSharedPreferences(this).getString("custom_url", "")
        val config = GlobalConfig(
            mapOf(
                "ENDPOINT_URL" to (customUrl?.takeIf { it.isNotEmpty() } ?: AppConfig.endPointUrl),
                "MICROSERVICE_BASE_URL" to (customUrl?.takeIf { it.isNotEmpty() }?.trimEnd('/') ?: AppConfig.microserviceBaseUrl),
                "ENVIRONMENT_AUTH_TOKEN" to AppConfig.environmentAuthToken,
                // The car-key vendors the configuration enables, as the SDK's HardwareManager reads them.
                "IS_OTAKEYS_ENABLED" to AppConfig.isOTAKeysEnabled,
                "IS_MENSA_ENABLED" to AppConfig.isMensaEnabled,
                "IS_SELRALIN_ENABLED" to AppConfig.isSelralinEnabled,
                "IS_INVERS_CLOUDBOXX_ENABLED" to AppConfig.isInversCloudBoxxEnabled,
                "IS_TELTONIKA_FM_ENABLED" to AppConfig.isTeltonikaFMEnabled,
                "IS_CONTINENTAL_ACCM_ENABLED" to AppConfig.isContinentalACCMEnabled
            )
        )
        Lordedex.create(this, config, { Timber.e(it.throwable, "Lordedex create failed"); sdkCreated() }) { sdkCreated() }
        // The app's launch, foreground and background are reported to analytics.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            AppLifecycleAnalyticsHandler.getOrCreate(MassivAnalyticsManager.instance)
        )
    }
}
