/*
 * Gson deserializer that builds facility display hours from a JSON object holding a title string
 * and an optional array of hour entries.
 */
package com.lordedex.api.impl.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.lordedex.api.impl.responses.FacilityLocationDisplay

import java.lang.reflect.Type

internal object FacilityDisplayHoursAdapter : JsonDeserializer<FacilityLocationDisplay.FacilityDisplayHours> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): FacilityLocationDisplay.FacilityDisplayHours {
        val jsonObject = json.asJsonObject
        val title = jsonObject["title"].asString
        // An hours value that is not an array, such as an object or a string, yields an empty list
        // rather than an error.
        val hours = jsonObject["hours"].let {
            return@let if (it.isJsonArray) {
                // Each array element is written back to JSON and read as a map of string keys to
                // string values.
                it.asJsonArray.map { element -> element.serializeToStringMap() }
            } else {
                emptyList()
            }
        }
        return FacilityLocationDisplay.FacilityDisplayHours(title, hours)
    }
}
