/*
 * Switches to the main dispatcher to run the completion callback, suspending the caller until the
 * callback returns.
 */
package com.lordedex.api.impl.networking.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun completeOnMain(
    onComplete: () -> Unit,
) {
    withContext(Dispatchers.Main) {
        onComplete()
    }
}
