/*
 * Binds Cacheable to CarsharingService by passing CarsharingService::class.java to its
 * constructor.
 */
package com.lordedex.api.offline.objectcache

import android.content.Context

open class CarsharingServiceResponseCache(context: Context) : Cacheable<CarsharingService>(context, CarsharingService::class.java)
