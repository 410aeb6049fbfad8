package com.lordedex.api.interfaces.models

/**
 * Base class for activity resources
 */
open class ActivityResource constructor (
        /**
         * The [ActivityType] of the ActivityResouce
         */
        val type: ActivityType,
        /**
         * The [ActivityResource]'s URL
         */
        val url: String,
        /**
         * The resource as JSON strings
         */
        val json: List<String>) {
    /**
     * The [ActivityType]s of [ActivityResource]s
     */
    enum class ActivityType {
        /**
         * Adding or reordering constants shifts ordinals. Exhaustive when expressions over this
         * type then need another branch.
         */
        RENTAL,
        SCHEDULED_RENTAL_REQUEST,
        TRIP,
        SCHEDULE_TRIP_REQUEST
    }

    /**
     *  Contains possible error codes
     */
    enum class Error {
        /**
         * Type of [ActivityResource] is not supported
         */
        WrongType,
        /**
         * [ActivityResource] failed to initialize
         */
        FailedToInitialize
    }
}
