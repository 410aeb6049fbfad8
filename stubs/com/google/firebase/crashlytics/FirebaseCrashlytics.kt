// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (Firebase Crashlytics, not served
// by a registry here): keeps the log lines, the recorded exceptions and the user id of this process
// in memory instead of sending them. Nothing is kept from an earlier run, so no earlier run is
// known to have crashed.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    private val logs = mutableListOf<String>()
    private val exceptions = mutableListOf<Throwable>()
    @Volatile
    private var userId: String = ""

    @Synchronized
    fun log(message: String) {
        logs.add(message)
    }

    @Synchronized
    fun recordException(throwable: Throwable) {
        exceptions.add(throwable)
    }

    fun setUserId(identifier: String) {
        userId = identifier
    }

    fun didCrashOnPreviousExecution(): Boolean = false

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
