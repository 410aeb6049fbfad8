package com.lordedex.api.offline.objectcache

import android.content.Context

/**
 * The class token gives Cacheable the runtime type that erasure removes.
 */
open class ServicesCache(context: Context) : Cacheable<Services>(context, Services::class.java)
