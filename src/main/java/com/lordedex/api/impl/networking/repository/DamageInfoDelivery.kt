/*
 * Suspend block that ignores its coroutine scope and hands an already built DamageInfo to the
 * completion callback.
 */
package com.lordedex.api.impl.networking.repository

import com.lordedex.api.impl.responses.DamageInfo

import kotlinx.coroutines.CoroutineScope

class DamageInfoDelivery(
    private val complete: (DamageInfo) -> Unit,
    private val info: DamageInfo
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        complete(info)
    }
}
