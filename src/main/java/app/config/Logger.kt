package app.config

import timber.log.Timber

/** The app's log. */
object Logger {
    fun d(tag: String, message: String) {
        Timber.tag(tag).d(message)
    }

    fun error(message: String?) {
        Timber.e(message)
    }

    @JvmStatic
    fun log(message: String) {
        Timber.i(message)
    }
}
