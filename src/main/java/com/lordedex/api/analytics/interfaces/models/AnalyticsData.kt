/*
 * Collects analytics key-value pairs in a mutable hash map, where a repeated key overwrites the
 * old value, and getAdditionalAnalyticsData hands back that same live map rather than a copy.
 */
package com.lordedex.api.analytics.interfaces.models

class AnalyticsData {

    private val data = HashMap<String, Any>()

    fun addEntry(key: String, value: Any) {
        data[key] = value
    }

    fun addAllEntries(map: Map<String, Any>) {
        data.putAll(map)
    }

    fun getAdditionalAnalyticsData(): Map<String, Any> = data

    companion object {
        fun entry(key: String, value: Any): AnalyticsData {
            val analytics = AnalyticsData()
            analytics.addEntry(key, value)
            return analytics
        }
    }
}
