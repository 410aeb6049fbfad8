package app.config

import android.content.Context

/**
 * Holds the one instance of a configuration source, built on first use from the constructor it is
 * given.
 */
open class ConfigSourceKt<T, A, B>(private val creator: (A, B) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A, extra: B): T =
        instance ?: synchronized(this) {
            instance ?: creator(arg, extra).also { instance = it }
        }
}

/** The source's instance for the application context. */
fun <T> configStore(source: ConfigSourceKt<T, Context, Int?>, context: Context): T =
    source.getInstance(context.applicationContext, null)
