package com.lordedex.api.utils

import clock.Clock

internal object ClockProvider {
    /**
     * Must be assigned before the first read, or lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var kronosClock: Clock
}
