package com.lordedex.api.offline.objectcache

import android.content.Context
import com.google.gson.Gson

/**
 * One object of type T kept on the device, so that it outlives the process and can be served
 * while offline. It is stored as JSON in the SDK's object-cache preferences, under the name of
 * clazz; set(null) removes it.
 */
open class Cacheable<T>(context: Context, private val clazz: Class<T>) {

    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    open fun get(): T? {
        val json = preferences.getString(clazz.name, null) ?: return null
        return gson.fromJson(json, clazz)
    }

    open fun set(value: T?) {
        if (value == null) {
            clear()
        } else {
            // commit, not apply: the value must be on disk before the caller goes on, as the
            // process may end right after an offline write.
            preferences.edit().putString(clazz.name, gson.toJson(value)).commit()
        }
    }

    open fun clear() {
        preferences.edit().remove(clazz.name).commit()
    }

    private companion object {
        const val PREFERENCES_NAME = "com.lordedex.api.offline.objectcache"
        val gson = Gson()
    }
}
