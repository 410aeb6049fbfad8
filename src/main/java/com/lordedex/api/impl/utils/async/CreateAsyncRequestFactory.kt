/*
 * Declares the contract for building async requests and posting closures to the main thread, so
 * callers can depend on an interface rather than top-level functions.
 */
package com.lordedex.api.impl.utils.async

import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.internal.networking.AsyncRequest

/**
 * Factory wrapping the top-level functions from ThreadUtil.kt.
 */
public interface CreateAsyncRequestFactory{
    public fun<T> createAsyncRequest(
        `catch`: (Error) -> Unit,
        complete: (T) -> Unit,
        body: () -> T): AsyncRequest<T>

    public fun runOnMainThread(closure: () -> Unit)
}
