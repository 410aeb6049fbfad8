// Part of the stand-in for the Firebase Realtime Database (not served by a registry here): the data
// tree one database keeps in memory, and its listeners. A write replaces the data at a path; every
// value listener at that path, above it or below it whose data changed then hears the new data on
// the main thread, as the real client delivers events.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement

internal class InMemoryTree {
    private val root = LinkedHashMap<String, Any?>()

    private class Registration(val path: List<String>, val listener: ValueEventListener) {
        var last: Any? = null
    }

    private val registrations = mutableListOf<Registration>()

    @Synchronized
    fun set(path: List<String>, value: Any?) {
        write(path, value)
        notifyChanged(path)
    }

    /** The writes of an update land together: listeners hear only the data after all of them. */
    @Synchronized
    fun update(path: List<String>, children: Map<String, Any?>) {
        val paths = children.map { (relative, value) -> (path + split(relative)).also { write(it, value) } }
        paths.forEach { notifyChanged(it) }
    }

    private fun write(path: List<String>, value: Any?) {
        val stored = toStored(value)
        if (path.isEmpty()) {
            root.clear()
            (stored as? Map<*, *>)?.forEach { (k, v) -> root[k as String] = v }
        } else {
            var node: MutableMap<String, Any?> = root
            for (segment in path.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                node = (node[segment] as? MutableMap<String, Any?>) ?: LinkedHashMap<String, Any?>().also { node[segment] = it }
            }
            if (stored == null) node.remove(path.last()) else node[path.last()] = stored
            prune(root, path)
        }
    }

    @Synchronized
    fun get(path: List<String>): Any? {
        if (path.firstOrNull() == ".info") {
            // The data is always at hand, so the client is always connected.
            return if (path.size == 1) mapOf("connected" to true) else if (path == listOf(".info", "connected")) true else null
        }
        var node: Any? = root
        for (segment in path) node = (node as? Map<*, *>)?.get(segment) ?: return null
        return if (node is Map<*, *> && node.isEmpty()) null else copy(node)
    }

    @Synchronized
    fun addListener(path: List<String>, listener: ValueEventListener) {
        val registration = Registration(path, listener)
        registrations.add(registration)
        deliver(registration, initial = true)
    }

    @Synchronized
    fun removeListener(path: List<String>, listener: ValueEventListener) {
        registrations.removeAll { it.path == path && it.listener === listener }
    }

    private fun notifyChanged(path: List<String>) {
        registrations.toList()
            .filter { it.path.startsWith(path) || path.startsWith(it.path) }
            .forEach { deliver(it, initial = false) }
    }

    private fun deliver(registration: Registration, initial: Boolean) {
        val now = get(registration.path)
        if (!initial && registration.last == now) return
        registration.last = now
        post(registration) { registration.listener.onDataChange(DataSnapshot(registration.path.lastOrNull(), now)) }
    }

    private fun post(registration: Registration, action: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            // A listener removed before the event ran hears nothing more.
            if (synchronized(this) { registration in registrations }) action()
        }
    }

    private fun List<String>.startsWith(prefix: List<String>) = size >= prefix.size && subList(0, prefix.size) == prefix

    companion object {
        val keyOrder: Comparator<String> = Comparator { a, b ->
            val x = a.toLongOrNull()
            val y = b.toLongOrNull()
            when {
                x != null && y != null -> x.compareTo(y)
                x != null -> -1
                y != null -> 1
                else -> a.compareTo(b)
            }
        }

        fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

        private fun prune(node: MutableMap<String, Any?>, path: List<String>) {
            if (path.size < 2) return
            @Suppress("UNCHECKED_CAST")
            val child = node[path.first()] as? MutableMap<String, Any?> ?: return
            prune(child, path.drop(1))
            if (child.isEmpty()) node.remove(path.first())
        }

        /** Stored form: maps of String keys, String, Boolean, Long or Double leaves; no empty maps. */
        fun toStored(value: Any?): Any? = when (value) {
            null -> null
            is String, is Boolean -> value
            is Int, is Long, is Short, is Byte -> (value as Number).toLong()
            is Float, is Double -> (value as Number).toDouble().let { if (it == Math.floor(it) && !it.isInfinite()) it.toLong() else it }
            is Map<*, *> -> LinkedHashMap<String, Any?>().also { m ->
                value.forEach { (k, v) -> toStored(v)?.let { m[k.toString()] = it } }
            }.takeIf { it.isNotEmpty() }
            is List<*> -> toStored(value.withIndex().associate { it.index.toString() to it.value })
            is Array<*> -> toStored(value.toList())
            is JsonElement -> toStored(Gson().fromJson(value, Any::class.java))
            // Other objects are stored by their JSON form, the form the observers read them back in.
            else -> toStored(Gson().toJsonTree(value))
        }

        private fun copy(node: Any?): Any? = when (node) {
            is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> node.forEach { (k, v) -> m[k as String] = copy(v) } }
            else -> node
        }

        /** Readable form: a node whose keys are list indexes, most of them present, reads as a list. */
        fun toReadable(node: Any?): Any? {
            if (node !is Map<*, *>) return node
            val indexes = node.keys.map { k -> (k as String).toIntOrNull()?.takeIf { it >= 0 && it.toString() == k } }
            if (indexes.isNotEmpty() && indexes.all { it != null }) {
                val max = indexes.maxOf { it!! }
                if (max < 2 * node.size) {
                    return (0..max).map { toReadable(node[it.toString()]) }
                }
            }
            return LinkedHashMap<String, Any?>().also { m -> node.forEach { (k, v) -> m[k as String] = toReadable(v) } }
        }
    }
}
