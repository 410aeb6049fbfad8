package com.lordedex.api.offline.objectcache

/**
 * The vehicle-location feedback strings by key, as a concrete map type, so
 * VehicleLocationFeedbackCache has a class token that fixes its types.
 */
class VehicleLocationFeedback : HashMap<String, String>()
