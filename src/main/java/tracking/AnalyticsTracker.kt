package tracking

import com.lordedex.api.interfaces.Lordedex

/** Trip events (reserved, started, completed), held until the analytics session flushes them. */
object AnalyticsTracker {

    private val pending = ArrayList<Pair<String, Map<String, Any?>>>()

    @Synchronized
    fun track(event: String, data: Map<String, Any?>) {
        pending.add(event to data)
    }

    @Synchronized
    fun flush() {
        pending.forEach { (event, data) -> Lordedex.sendAnalytics(event, "event", data.mapValues { it.value?.toString() ?: "" }) }
        pending.clear()
    }
}
