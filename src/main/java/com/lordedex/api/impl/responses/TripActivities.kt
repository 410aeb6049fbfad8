package com.lordedex.api.impl.responses

/**
 * A page of the customer's trip activities.
 */
class TripActivities(objectCount: Long?, next: String?, results: List<TripActivity>) :
    Paginated<TripActivity>(objectCount, next, results)
