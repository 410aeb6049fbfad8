/*
 * Hands each message to Timber at a fixed level: debug, with or without a tag, error, or info.
 */
package app.config

import timber.log.Timber

/** The app's log. */
object Logger {
    fun d(tag: String, message: String) {
        Timber.tag(tag).d(message)
    }

    @JvmStatic
    fun error(message: String?) {
        Timber.e(message)
    }

    @JvmStatic
    fun debug(message: String) {
        Timber.d(message)
    }

    @JvmStatic
    fun log(message: String) {
        // Logs at info level, not debug.
        Timber.i(message)
    }
}
