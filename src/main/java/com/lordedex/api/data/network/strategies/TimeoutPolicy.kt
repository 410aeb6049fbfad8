package com.lordedex.api.data.network.strategies

/**
 * How long CachingStrategy waits for a network request before it counts the network as
 * unreliable: STRICT for calls that have a cache to fall back on quickly, RELAXED otherwise.
 */
enum class TimeoutPolicy(val timeout: Long) {
    STRICT(3_000L),
    RELAXED(10_000L)
}
