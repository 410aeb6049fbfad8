package kc

/**
 * Collects the params of one analytics event; a repeated key replaces the earlier value.
 */
class AnalyticsParams {

    private val params = LinkedHashMap<String, Any>()

    fun put(key: String, value: String) {
        params[key] = value
    }

    fun put(key: String, value: Int) {
        params[key] = value
    }

    fun put(key: String, value: Long) {
        params[key] = value
    }

    fun build(): Map<String, Any> = LinkedHashMap(params)
}
