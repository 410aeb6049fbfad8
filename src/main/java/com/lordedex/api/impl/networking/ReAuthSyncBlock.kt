/*
 * Suspending block for a coroutine scope. Its body does nothing and returns at once.
 */
package com.lordedex.api.impl.networking

import kotlinx.coroutines.CoroutineScope

internal class ReAuthSyncBlock() : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(block: CoroutineScope) {
        // no-op
    }
}
