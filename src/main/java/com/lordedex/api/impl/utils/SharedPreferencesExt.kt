package com.lordedex.api.impl.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Renaming either file name points at a different preferences file, so values stored under the old
 * name are no longer read.
 */
private const val CORE_SHARED_PREFERENCES_FILENAME = "Prefs"
private const val MASSIV_SHARED_PREFERENCES_FILENAME = "Massiv Shared Preferences"

/**
 * Get core shared preferences
 */
fun CoreSharedPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(CORE_SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE)
}

/**
 * Get massiv sdk shared preferences
 */
fun MassivSharedPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(MASSIV_SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE)
}

/**
 * Get value from Shared Preferences
 */
inline fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: Any? = null): T {
    // When a key is missing, each branch returns defaultValue only if it has the requested type.
    // Otherwise it returns "" for String, -1 for Int, Long and Float, and false for Boolean.
    return when {
        T::class == String::class -> {
            val defaultString = if (defaultValue is String) defaultValue else ""
            // A stored value of another type under this key makes getString throw
            // ClassCastException instead of returning the default.
            this.getString(key, defaultString) as T
        }
        T::class == Int::class -> {
            this.getInt(key, if (defaultValue is Int) defaultValue else -1) as T
        }
        T::class == Boolean::class -> {
            this.getBoolean(key,if (defaultValue is Boolean) defaultValue else false) as T
        }
        T::class == Float::class -> {
            this.getFloat(key, if (defaultValue is Float) defaultValue else -1f) as T
        }
        T::class == Long::class -> {
            this.getLong(key, if (defaultValue is Long) defaultValue else -1) as T
        }
        // This branch tests T as well as defaultValue, so a Set can be read with or without a
        // Set default.
        T::class == Set::class || defaultValue is Set<*> -> {
            // The unchecked cast assumes every element of the default is a String.
            val defaultStringSet = if (defaultValue is Set<*>) defaultValue as Set<String> else setOf<String>()
            this.getStringSet(key, defaultStringSet) as T
        }
        else -> {
            throw UnsupportedOperationException("No shared pref support for ${T::class}")
        }
    }
}

/**
 * Put new value asynchronously into Shared Preferences
 */
fun SharedPreferences.put(key: String, value: String) {
    val editor = edit()
    editor.putString(key, value)
    // apply() updates memory at once and writes to disk in the background.
    editor.apply()
}

/**
 * Put new value synchronously into Shared Preferences
 */
fun SharedPreferences.putAndCommit(key: String, value: String) {
    val editor = edit()
    editor.putString(key, value)
    // commit() blocks until the write is on disk, and its Boolean result is dropped.
    editor.commit()
}

fun SharedPreferences.remove(key: String) {
    val editor = edit()
    editor.remove(key)
    editor.apply()
}

/**
 * Put new value asynchronously into Shared Preferences
 */
inline fun <reified T : Any> SharedPreferences.put(key: String, value: T) {
    val editor = edit()
    when{
        T::class == Boolean::class -> editor.putBoolean(key, value as Boolean) //Type implied through reified
        T::class == Float::class -> editor.putFloat(key, value as Float) //Type implied through reified
        T::class == Int::class -> editor.putInt(key, value as Int) //Type implied through reified
        T::class == Long::class -> editor.putLong(key, value as Long) //Type implied through reified
        T::class == String::class -> editor.putString(key, value as String) //Type implied through reified
        // Like get, this checks the value's runtime type. Elements are cast unchecked to String.
        value is Set<*> -> {
            editor.putStringSet(key, value as Set<String>)
        }
        else -> throw UnsupportedOperationException("No shared pref support for ${T::class}")
    }
    editor.apply()
}

/**
 * Put new value synchronously into Shared Preferences
 */
inline fun <reified T : Any> SharedPreferences.putAndCommit(key: String, value: T) {
    val editor = edit()
    when{
        T::class == Boolean::class -> editor.putBoolean(key, value as Boolean) //Type implied through reified
        T::class == Float::class -> editor.putFloat(key, value as Float) //Type implied through reified
        T::class == Int::class -> editor.putInt(key, value as Int) //Type implied through reified
        T::class == Long::class -> editor.putLong(key, value as Long) //Type implied through reified
        T::class == String::class -> editor.putString(key, value as String) //Type implied through reified
        value is Set<*> -> {
            editor.putStringSet(key, value as Set<String>)
        }
        else -> throw UnsupportedOperationException("No shared pref support for ${T::class}")
    }
    editor.commit()
}
