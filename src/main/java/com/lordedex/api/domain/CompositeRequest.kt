package com.lordedex.api.domain

import com.lordedex.api.interfaces.Request

/** Requests started together, cancelled together. */
class CompositeRequest {
    private val requests = mutableListOf<Request>()

    /** Cancels every request added so far and forgets them. */
    fun cancel(shouldCancel: Boolean) {
        synchronized(requests) {
            requests.forEach { it.cancel(shouldCancel) }
            requests.clear()
        }
    }

    internal fun add(request: Request) {
        synchronized(requests) { requests.add(request) }
    }
}

operator fun CompositeRequest.plusAssign(request: Request) {
    add(request)
}
