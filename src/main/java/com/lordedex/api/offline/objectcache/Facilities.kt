package com.lordedex.api.offline.objectcache

import com.lordedex.api.impl.responses.Facility

/**
 * A concrete list type, so FacilityCache has a class token that fixes the element type.
 */
class Facilities : ArrayList<Facility>()
