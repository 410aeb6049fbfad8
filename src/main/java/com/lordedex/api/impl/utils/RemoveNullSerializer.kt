/*
 * Turns a list into a JSON array by handing each element to the Gson context. Any element that
 * serializes to JSON null is left out of the array and logged. A null list or a missing context
 * gives an empty array instead of JSON null.
 */
package com.lordedex.api.impl.utils

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import timber.log.Timber
import java.lang.reflect.Type

object RemoveNullSerializer : JsonSerializer<List<*>> {


    override fun serialize(
            src: List<*>?, typeOfSrc: Type?,
            context: JsonSerializationContext?
    ): JsonElement? {
        val array = JsonArray()
        if (src != null) {
            val kans = src.asIterable()
            kans?.forEach {
                if (context != null) {
                    val elem = context.serialize(it)
                    if (elem != null) {
                        // Skipping JSON-null results keeps null entries out of the output array;
                        // each skipped element is logged as an error.
                        if (!elem.isJsonNull)
                            array.add(elem)
                        else
                            Timber.e("Failed to serialize $it" )
                    }
                }
            }
        }
        return array
    }
}
