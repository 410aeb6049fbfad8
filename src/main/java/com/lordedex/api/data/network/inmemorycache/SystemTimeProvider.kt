package com.lordedex.api.data.network.inmemorycache

/**
 * Monotonic time, so a change of the wall clock does not expire or revive entries.
 */
class SystemTimeProvider : TimeProvider {
    override fun getCurrentTimeNanos(): Long = System.nanoTime()
}
