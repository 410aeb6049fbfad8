/*
 * Builds the single Gson instance used for JSON conversion, with facility hours, JSONObject and
 * List values handled by custom adapters.
 */
package com.lordedex.api.impl.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lordedex.api.impl.responses.FacilityLocationDisplay

import org.json.JSONObject

internal object GsonUtil {
    val GSON: Gson

    init {
        val builder = GsonBuilder()

        // Fields without the Expose annotation are neither written nor read, including in the map
        // round trips.
        builder.excludeFieldsWithoutExposeAnnotation()
        builder.registerTypeAdapter(JSONObject::class.java, JSONObjectAdapter)
        builder.registerTypeAdapter(
            FacilityLocationDisplay.FacilityDisplayHours::class.java,
            FacilityDisplayHoursAdapter
        )
        // Registered for the raw List class only.
        builder.registerTypeAdapter(List::class.java, RemoveNullSerializer)

        GSON = builder.create()
    }
}
