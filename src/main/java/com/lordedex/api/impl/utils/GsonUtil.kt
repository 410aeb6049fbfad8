package com.lordedex.api.impl.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lordedex.api.impl.responses.FacilityLocationDisplay

import g4.a_2

import org.json.JSONObject

internal object GsonUtil {
    val GSON: Gson

    init {
        // The options below are applied to the builder returned by a_2.a.
        val builder = a_2.a(GsonBuilder())

        // Only @Expose-annotated fields are read or written by GSON.
        builder.excludeFieldsWithoutExposeAnnotation()
        builder.registerTypeAdapter(JSONObject::class.java, JSONObjectAdapter)
        builder.registerTypeAdapter(
            FacilityLocationDisplay.FacilityDisplayHours::class.java,
            FacilityDisplayHoursAdapter
        )
        // Registered for the raw List class, so it covers fields declared exactly as List.
        builder.registerTypeAdapter(List::class.java, RemoveNullSerializer)

        GSON = builder.create()
    }
}
