/*
 * Binds Cacheable to Facilities by passing Facilities::class.java to its constructor.
 */
package com.lordedex.api.offline.objectcache

import android.content.Context

open class FacilityCache(context: Context) : Cacheable<Facilities>(context, Facilities::class.java)
