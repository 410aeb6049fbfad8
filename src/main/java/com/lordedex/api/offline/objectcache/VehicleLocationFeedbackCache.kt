/*
 * Binds Cacheable to VehicleLocationFeedback by passing its class to the constructor.
 */
package com.lordedex.api.offline.objectcache

import android.content.Context

open class VehicleLocationFeedbackCache(context: Context) : Cacheable<VehicleLocationFeedback>(context,
    VehicleLocationFeedback::class.java)
