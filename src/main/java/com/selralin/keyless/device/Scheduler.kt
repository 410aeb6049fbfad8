/*
 * Defers blocks on an Android Handler's message queue.
 */
package com.selralin.keyless.device

import android.os.Handler
import keyless.device.CallbackRunnable

/**
 * Runs a block later; delay is in seconds.
 */
internal interface Scheduler {
    fun schedule(delay: Int, block: () -> Unit)
}

internal class HandlerScheduler(private val handler: Handler) : Scheduler {
    override fun schedule(delay: Int, block: () -> Unit) {
        // CallbackRunnable wraps the block, and 1000L makes the product a Long, so a delay of 5
        // posts the block after 5000 ms.
        handler.postDelayed(CallbackRunnable(block), delay * 1000L)
    }
}
