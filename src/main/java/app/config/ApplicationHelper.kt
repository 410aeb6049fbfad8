/*
 * Reads and writes the app's stored values through the SharedPreferences that getInstance builds
 * from MassivSharedPreferences over the application context. Each getInstance call makes a new
 * helper, and every write goes through its own edit and apply.
 */
package app.config

import android.content.Context
import android.content.SharedPreferences
import com.lordedex.api.impl.utils.MassivSharedPreferences

/** The app's stored values, kept in the shared preferences. */
class ApplicationHelper private constructor(private val preferences: SharedPreferences) {

    /** The stored value, or null when none is stored. */
    fun getString(key: String): String? = preferences.getString(key, null)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    /**
     * Falls back to defaultValue both when the key is missing and when the stored value is null,
     * so the result is never null.
     */
    fun getString(key: String, defaultValue: String): String =
        preferences.getString(key, defaultValue) ?: defaultValue

    fun setString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    /**
     * A missing key reads as 0, so a stored 0 and no stored value look the same.
     */
    fun getLong(key: String): Long = preferences.getLong(key, 0L)

    fun putLong(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): ApplicationHelper =
            ApplicationHelper(MassivSharedPreferences(context.applicationContext))
    }
}
