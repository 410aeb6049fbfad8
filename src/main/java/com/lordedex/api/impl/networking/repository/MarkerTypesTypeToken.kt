package com.lordedex.api.impl.networking.repository

import com.google.gson.reflect.TypeToken

/**
 * Gson type of the vehicle marker types snapshot: a map keyed by vehicle id, so the keys parse as Long.
 */
internal class MarkerTypesTypeToken : TypeToken<Map<Long, Any>>()
