/*
 * Binds Cacheable to EndRentalWithoutNetworkData by passing
 * EndRentalWithoutNetworkData::class.java to its constructor, the same pattern as the other
 * caches.
 */
package com.lordedex.api.offline.objectcache

import android.content.Context
import com.lordedex.api.impl.responses.EndRentalWithoutNetworkData

open class EndRentalWithoutNetworkCache(context: Context) : Cacheable<EndRentalWithoutNetworkData>(context, EndRentalWithoutNetworkData::class.java)
