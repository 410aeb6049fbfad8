/*
 * Holds an app-upgrade notice decoded by Gson, whose nested enums map the server's string codes to
 * constants through @SerializedName.
 */
package com.lordedex.api.impl.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UpgradeType(
    @Expose val id: Long,
    @Expose @SerializedName("app_name") val appName: AppName? = null,
    @Expose @SerializedName("app_url") val appUrl: String? = null,
    @Expose @SerializedName("app_version") var appVersion: String? = null,
    @Expose @SerializedName("client_type") var clientType: ClientType? = null,
    @Expose val message: String? = null,
    @Expose @SerializedName("release_date") val releaseDate: String? = null,
    @Expose @SerializedName("update_type") val updateType: UpdateType? = null) {

    /**
     * Gson maps "S" to SUGGEST and "F" to FORCE. Any other value decodes as null.
     */
    enum class UpdateType {
        @SerializedName("S")
        SUGGEST,
        @SerializedName("F")
        FORCE
    }

    /**
     * Matching is case-sensitive, so the JSON must carry "iOS" or "Android" exactly.
     */
    enum class ClientType {
        @SerializedName("iOS")
        IOS,
        @SerializedName("Android")
        ANDROID
    }

    enum class AppName {
        @SerializedName("rider")
        RIDER,
        @SerializedName("driver")
        DRIVER
    }
}
