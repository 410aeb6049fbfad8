/*
 * Binds Cacheable to the maps LatLng type by passing LatLng::class.java.
 */
package com.lordedex.api.offline.objectcache

import android.content.Context
import com.google.android.gms.maps.model.LatLng

open class LocationCache(context: Context) : Cacheable<LatLng>(context, LatLng::class.java)
