/*
 * Binds Cacheable to Rental by passing Rental::class.java to its constructor.
 */
package com.lordedex.api.offline.objectcache

import android.content.Context
import com.lordedex.api.impl.responses.Rental

open class RentalCache(context: Context) : Cacheable<Rental>(context, Rental::class.java)
