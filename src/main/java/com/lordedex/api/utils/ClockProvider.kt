/*
 * Shared Kronos clock; reading it before assignment throws UninitializedPropertyAccessException.
 */
package com.lordedex.api.utils

import com.lyft.kronos.Clock

internal object ClockProvider {
    lateinit var kronosClock: Clock
}
