/*
 * Kotlin helpers that convert values to maps by writing them to JSON and reading the result back
 * through GsonUtil.GSON.
 */
package com.lordedex.api.impl.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The anonymous TypeToken subclass keeps the full generic type of T, so Map type arguments survive
 * erasure.
 */
internal inline fun <reified T> Gson.fromJson(json: String): T {
    return fromJson(json, object : TypeToken<T>() {}.type)
}

/**
 * Numbers in the resulting map come back as Double, since Gson reads untyped JSON numbers that
 * way.
 */
internal inline fun <T> T.serializeToMap(): Map<String, Any?> {
    return GsonUtil.run {
        this@serializeToMap.let {
            GSON.toJson(it).let {
                GSON.fromJson(it)
            }
        }
    }
}

internal inline fun <T> T.serializeToStringMap(): Map<String, String> {
    return GsonUtil.run {
        this@serializeToStringMap.let {
            GSON.toJson(it).let {
                GSON.fromJson(it)
            }
        }
    }
}
