/*
 * Converts between org.json JSONObject and Gson's JsonElement tree so Gson can read and write
 * fields of that type. Reading turns the Gson tree into text and lets org.json parse it. Writing
 * rebuilds a Gson JsonObject key by key, handing most values back to the Gson context for
 * serialization.
 */
package com.lordedex.api.impl.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JSONObjectAdapter : JsonSerializer<JSONObject>, JsonDeserializer<JSONObject> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): JSONObject? {
        if (json == null) {
            return null
        }

        try {
            return JSONObject(json.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            throw JsonParseException(e)
        }
    }

    override fun serialize(src: JSONObject?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        if (src == null) {
            return null
        }

        val result = JsonObject()

        val iterator = src.keys()

        var key: String
        var value: Any

        while (iterator.hasNext()) {
            key = iterator.next()
            value = src.opt(key)

            // Arrays and JSONObject.NULL are re-parsed from their text, so NULL, whose text is
            // "null", becomes a Gson JSON null. Other values are serialized by their runtime
            // class, which sends a nested JSONObject back through this adapter when it is
            // registered.
            if (value is JSONArray || value == JSONObject.NULL) {
                result.add(key, JsonParser.parseString(value.toString()))
            } else {
                result.add(key, context.serialize(value, value.javaClass))
            }
        }

        return result
    }
}
