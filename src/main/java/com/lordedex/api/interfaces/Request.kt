package com.lordedex.api.interfaces

import kotlinx.coroutines.Job

interface Request {
    /**
     * Get the state of the flag which indicate whether the request
     * has completed, for any reason. A request completes in any case
     * if it terminates normally or by throwing a [CancellationException].
     * @return `true` if this request has completed
     */
    val isDone : Boolean
    /**
     * Get the state of the flag which indicate whether the request
     * has been cancelled. A request becomes cancelled either as a
     * result of its task running to completion with cancellation and
     * throwing a [CancellationException] or by a direct invocation
     * of the `cancel` method.
     * @return `true` if this request was cancelled before it
     * completed normally
     */
    val isCancelled : Boolean
    /**
     * Cancels this request and let the waiting suspending
     * function knows that the request was cancelled.
     * @param shouldCancel `true`. if the task execution should be interrupted
     */
    fun cancel( shouldCancel: Boolean)
}

/**
 * Converts a [kotlinx.coroutines.Job] in to a [Request]
 */
fun Job.convertToRequest(): Request {
    // Each property reads the Job's live state on every access; nothing is captured at conversion
    // time.
    return object : Request {
        /**
         * @return true, if [Job] was cancelled.
         */
        override val isCancelled: Boolean
            get() = this@convertToRequest.isCancelled
        /**
         * @return true, if [Job] has completed.
         */
        override val isDone: Boolean
            get() = this@convertToRequest.isCompleted
        /**
         * cancels the [Job]
         * @param shouldCancel if `true` the job is cancelled, otherwise nothing happens.
         */
        override fun cancel(shouldCancel: Boolean) {
            // With false this does nothing, so the Job keeps running.
            if (shouldCancel)
                // Cancels with no cause. isCancelled turns true at once, but isDone stays false
                // until the Job and its children finish.
                this@convertToRequest.cancel()
        }
    }
}
