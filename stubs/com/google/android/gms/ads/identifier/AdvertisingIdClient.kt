// Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms:play-services-ads-identifier),
// which needs the Play services app this host lacks: like the service, it keeps one random advertising
// ID per device (in the app's preferences here), created on first use, and hands it out after start().
package com.google.android.gms.ads.identifier

import android.content.Context
import java.io.IOException
import java.util.UUID

class AdvertisingIdClient(private val context: Context) {

    private var started = false

    /** The ID. */
    class Info(val id: String?)

    @Throws(IOException::class)
    fun start() {
        started = true
    }

    val info: Info
        @Throws(IOException::class)
        get() {
            if (!started) throw IOException("AdvertisingIdClient not started")
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            val id = preferences.getString(KEY_ID, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(KEY_ID, it).apply()
            }
            return Info(id)
        }

    fun finish() {
        started = false
    }

    private companion object {
        const val PREFERENCES = "com.google.android.gms.ads.identifier"
        const val KEY_ID = "advertising_id"
    }
}
