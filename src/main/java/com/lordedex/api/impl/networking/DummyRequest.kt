package com.lordedex.api.impl.networking

import com.lordedex.api.interfaces.Request

/**
 * A Request for work that finished at once or was never started: it is already done, was never
 * cancelled, and cancel does nothing.
 */
class DummyRequest : Request {
    override val isDone: Boolean = true
    override val isCancelled: Boolean = false
    override fun cancel(shouldCancel: Boolean) {}
}
