// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not
// served by a registry here): a location in the database's in-memory tree, to read through
// listeners and to write.
package com.google.firebase.database

import com.google.android.gms.tasks.Task

class DatabaseReference internal constructor(
    private val tree: InMemoryTree,
    private val path: List<String>
) {
    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference = DatabaseReference(tree, path + InMemoryTree.split(pathString))

    /** Writes value at this location; null deletes what is there. */
    fun setValue(value: Any?): Task<Void> {
        tree.set(path, value)
        return Task<Void>().also { it.setResult(null) }
    }

    /** Writes each value at its path relative to this location, all at once. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        tree.update(path, update)
        return Task<Void>().also { it.setResult(null) }
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        tree.addListener(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = tree.removeListener(path, listener)

    /** The whole tree is held in memory, so every location is always in sync. */
    fun keepSynced(keepSynced: Boolean) {}
}
