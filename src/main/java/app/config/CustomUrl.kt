package app.config

import android.app.Activity
import androidx.core.content.edit
import com.jakewharton.processphoenix.ProcessPhoenix
import com.lordedex.api.impl.utils.MassivSharedPreferences

/**
 * Points the app at the endpoint [url] (the "custom_url" setting that the Application and the SDK
 * read at start; an empty one goes back to the configured endpoint) and restarts the app so that it
 * takes effect. The endpoint is a base URL, so it is stored ending in "/".
 */
fun applyCustomUrl(url: String, activity: Activity?) {
    val host = activity ?: return
    val trimmed = url.trim()
    val endpoint = if (trimmed.isEmpty() || trimmed.endsWith("/")) trimmed else "$trimmed/"
    MassivSharedPreferences(host.applicationContext).edit(commit = true) { putString("custom_url", endpoint) }
    ProcessPhoenix.triggerRebirth(host)
}
