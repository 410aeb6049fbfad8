// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not
// served by a registry here): one in-memory database per database URL of an app, shared by every
// app of the process that names the same URL, as they would share the one on the server.
package com.google.firebase.database

import com.google.firebase.FirebaseApp

class FirebaseDatabase private constructor(private val tree: InMemoryTree) {

    private var logLevel: Logger.Level = Logger.Level.INFO
    private var persistenceEnabled = false
    private var used = false

    fun setLogLevel(logLevel: Logger.Level) {
        this.logLevel = logLevel
    }

    fun setPersistenceEnabled(isEnabled: Boolean) {
        check(!used) { "Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance." }
        persistenceEnabled = isEnabled
    }

    val reference: DatabaseReference
        get() = getReference("")

    fun getReference(path: String): DatabaseReference {
        used = true
        return DatabaseReference(tree, InMemoryTree.split(path))
    }

    companion object {
        private val trees = HashMap<String, InMemoryTree>()
        private val instances = HashMap<String, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(app: FirebaseApp): FirebaseDatabase = synchronized(instances) {
            instances.getOrPut(app.name) {
                val url = app.options.databaseUrl ?: throw IllegalStateException("Failed to get FirebaseDatabase instance: no database URL given.")
                FirebaseDatabase(trees.getOrPut(url.trimEnd('/')) { InMemoryTree() })
            }
        }
    }
}
