/*
 * Fulfils the factory by forwarding each call to the top-level ThreadUtil functions, and holds no
 * state of its own.
 */
package com.lordedex.api.impl.utils.async

import com.lordedex.api.impl.utils.createAsyncRequestImpl
import com.lordedex.api.impl.utils.runOnUiThread
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.internal.networking.AsyncRequest

/**
 * Implementation of a factory wrapping the top-level functions from ThreadUtil.kt.
 */
public class CreateAsyncRequestFactoryImpl:CreateAsyncRequestFactory{

    override fun<T> createAsyncRequest(
        `catch`: (Error) -> Unit,
        complete: (T) -> Unit,
        body: () -> T): AsyncRequest<T>{
        // Resolves to the public overload because complete takes the result.
        return createAsyncRequestImpl(`catch`, complete, body)
    }

    override fun runOnMainThread(closure: () -> Unit){
        // Posted through the main Looper, so the closure runs later, never inline.
        runOnUiThread(closure)
    }
}
