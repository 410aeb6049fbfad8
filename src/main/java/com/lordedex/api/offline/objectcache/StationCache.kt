/*
 * Binds Cacheable to Station by passing Station::class.java to its constructor.
 */
package com.lordedex.api.offline.objectcache

import android.content.Context
import com.lordedex.api.impl.responses.Station

open class StationCache(context: Context) : Cacheable<Station>(context, Station::class.java)
