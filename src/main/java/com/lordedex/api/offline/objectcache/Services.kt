package com.lordedex.api.offline.objectcache

import com.lordedex.api.impl.responses.Service

/**
 * A concrete set type, so ServicesCache has a class token that fixes the element type.
 */
class Services : LinkedHashSet<Service>()
