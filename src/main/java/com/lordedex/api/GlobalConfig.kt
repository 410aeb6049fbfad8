package com.lordedex.api

/**
 * The app's settings for the SDK (endpoints, tokens, versions, enabled hardware vendors), read by
 * key.
 */
class GlobalConfig(private val values: Map<String, Any?>) {

    /** The value of key, or null when it is not set. */
    fun getConfig(key: String): Any? = values[key]

    /** The value of key, or defaultValue when it is not set. */
    fun getConfig(key: String, defaultValue: Any): Any = values[key] ?: defaultValue
}
