/*
 * Holds process-wide SDK settings: the logging flag and the host app's package name, version code
 * and version name. setAppDetails has to run before the getters are used, because each getter
 * first passes its value to Parameter.requiresNonNull. RetrofitClient reads these values when it
 * builds headers and chooses a logging level.
 */
package com.lordedex.api.impl.utils

object SdkSupportUtil {
    /**
     * RetrofitClient reads this once, when its client is built.
     */
    var isLoggingEnabled = false

    private var appPackageName: String? = null
    private var appVersionCode: Int? = null
    private var appVersionName: String? = null

    @Throws(NullParameterException::class)
    fun getAppPackageName(): String? {
        Parameter.requiresNonNull(appPackageName)
        return appPackageName
    }


    @Throws(NullParameterException::class)
    fun getAppVersionCode(): Int? {
        Parameter.requiresNonNull(appVersionCode)
        return appVersionCode
    }

    @Throws(NullParameterException::class)
    fun getAppVersionName(): String? {
        Parameter.requiresNonNull(appVersionName)
        return appVersionName
    }

    /**
     * Sets all three details together. Calling it again replaces the earlier values.
     */
    fun setAppDetails(
        appPackageName: String,
        appVersionCode: Int,
        appVersionName: String
    ) {
        this.appPackageName = appPackageName
        this.appVersionCode = appVersionCode
        this.appVersionName = appVersionName
    }
}
