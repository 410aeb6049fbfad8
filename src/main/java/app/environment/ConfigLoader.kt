/*
 * Reads the switcher raw resource as one JSON text, takes the member named by the environment's
 * configKey and lets Gson map it onto a ClientConfiguration; each call reopens and reparses the
 * resource.
 */
package app.environment

import android.content.res.Resources
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.toyotaconnected.share.R
import java.util.Scanner

class ConfigLoader(
        private val resources: Resources,
        private val environment: Environment
) {
    val gson = Gson()

    fun loadConfiguration(): ClientConfiguration = resources.openRawResource(R.raw.switcher).use {
        // "\\A" makes the whole stream a single token
        val jsonStr = Scanner(it).useDelimiter("\\A").next()
        val json = gson.fromJson(jsonStr, JsonObject::class.java)
        // A missing member makes this cast throw rather than return null.
        val envJson = json[environment.configKey] as JsonElement

        gson.fromJson(envJson, ClientConfiguration::class.java)
    }
}
