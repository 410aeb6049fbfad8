package app.config

/** Orders map entries by their value, nearest first. */
object DistanceSortHelper {
    @JvmStatic
    fun <K> sortByValue(map: Map<K, Double>): Map<K, Double> =
        map.entries.sortedBy { it.value }.associateTo(LinkedHashMap()) { it.key to it.value }
}
