package com.lordedex.api.impl.utils

import android.os.Handler
import android.os.Looper

import com.lordedex.api.impl.networking.AsyncRequestImpl
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.internal.networking.AsyncRequest

/**
 * Create the async request.
 */
public fun<T> createAsyncRequestImpl(
    `catch`: (Error) -> Unit,
    complete: (T) -> Unit,
    body: () -> T): AsyncRequest<T> {
    return AsyncRequestImpl<T>(`catch`, complete, body)
}

/**
 * Run Block of code on the UI Thread
 */
public fun runOnUiThread(closure: () -> Unit) {
    // post() always queues the closure, so it runs later even when called from the main thread.
    val handler = Handler(Looper.getMainLooper())
    handler.post {
        closure()
    }
}

/**
 * Wrapper to create async requests whose completion takes no result
 */
internal fun<T> createAsyncRequestImpl(`catch`: (Error) -> Unit, complete: () -> Unit, body: () -> T): AsyncRequest<T> {
    // The only difference from the public overload is that complete takes no result.
    return AsyncRequestImpl<T>(`catch`, complete, body)
}
