package com.lordedex.api.offline.objectcache

import com.lordedex.api.impl.responses.Service

/**
 * The carsharing services of the last services response, as a concrete list type, so
 * CarsharingServiceResponseCache has a class token that fixes the element type.
 */
class CarsharingService : ArrayList<Service>()
