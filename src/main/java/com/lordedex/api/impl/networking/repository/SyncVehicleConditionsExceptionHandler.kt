/*
 * Catches uncaught coroutine failures and only logs them at debug level through Timber.
 */
package com.lordedex.api.impl.networking.repository

import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

internal val syncVehicleConditionsExceptionHandler: CoroutineExceptionHandler =
    CoroutineExceptionHandler { _, throwable ->
        Timber.d(throwable)
    }
