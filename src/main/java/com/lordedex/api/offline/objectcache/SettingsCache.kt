/*
 * Binds Cacheable to Settings by passing Settings::class.java to its constructor.
 */
package com.lordedex.api.offline.objectcache

import android.content.Context
import com.lordedex.api.impl.responses.Settings

open class SettingsCache(context: Context) : Cacheable<Settings>(context, Settings::class.java)
