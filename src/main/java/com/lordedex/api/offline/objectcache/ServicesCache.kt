package com.lordedex.api.offline.objectcache

import android.content.Context

/**
 * The class token gives Cacheable the runtime type that erasure removes.
 */
open class ServicesCache(context: Context) : Cacheable<Services>(context, Services::class.java) {

    /**
     * True once services were written in this process; false at start and after clear, when the
     * persisted set is from an earlier run.
     */
    var updated = false
        private set

    override fun set(value: Services?) {
        super.set(value)
        updated = value != null
    }

    override fun clear() {
        super.clear()
        updated = false
    }
}
