// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served
// by a registry here): an unchangeable copy of the data at a location. value is null when the
// location holds nothing, else a String, Boolean, Long, Double, Map<String, Any?> or List<Any?>
// (a node whose keys are the indexes 0..n-1, some of them missing at most, reads as a list).
package com.google.firebase.database

class DataSnapshot internal constructor(
    val key: String?,
    private val data: Any?
) {
    val value: Any?
        get() = InMemoryTree.toReadable(data)

    val children: Iterable<DataSnapshot>
        get() = (data as? Map<*, *>)
            ?.entries
            ?.sortedWith(compareBy(InMemoryTree.keyOrder) { it.key as String })
            ?.map { DataSnapshot(it.key as String, it.value) }
            ?: emptyList()

    fun <T> getValue(valueType: Class<T>): T? {
        val readable = value ?: return null
        @Suppress("UNCHECKED_CAST")
        return when {
            valueType.isInstance(readable) -> readable as T
            readable is Number && (valueType == java.lang.Long::class.java || valueType == java.lang.Long.TYPE) -> readable.toLong() as T
            readable is Number && (valueType == java.lang.Double::class.java || valueType == java.lang.Double.TYPE) -> readable.toDouble() as T
            readable is Number && (valueType == java.lang.Integer::class.java || valueType == java.lang.Integer.TYPE) -> readable.toInt() as T
            else -> throw IllegalStateException("Failed to convert value of type ${readable.javaClass.name} to ${valueType.name}")
        }
    }
}
