// Stand-in for com.google.firebase.FirebaseApp (Firebase SDK, not served by a registry here):
// a named app holding its context and options; each name can be initialized once per process.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(
    val applicationContext: Context,
    val options: FirebaseOptions,
    val name: String
) {
    companion object {
        const val DEFAULT_APP_NAME = "[DEFAULT]"

        private val apps = LinkedHashMap<String, FirebaseApp>()

        @JvmStatic
        fun initializeApp(context: Context, options: FirebaseOptions, name: String): FirebaseApp = synchronized(apps) {
            check(!apps.containsKey(name)) { "FirebaseApp name $name already exists!" }
            val app = FirebaseApp(context.applicationContext ?: context, options, name)
            apps[name] = app
            app
        }

        @JvmStatic
        fun getInstance(): FirebaseApp = synchronized(apps) {
            apps[DEFAULT_APP_NAME] ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process")
        }
    }
}
