package com.lordedex.api.interfaces.internal.networking

import com.lordedex.api.interfaces.Request
import com.lordedex.api.utils.error.exception.ServerException
import com.google.firebase.auth.FirebaseAuthException
import java.io.IOException

/**
 * A [Request] whose work is described by a [Body]
 */
interface AsyncRequest<T>: Request{

    /**
     * This is the body of the async request
     */
    interface Body<T>{

        /**
         * The main task to be done
         * @return the result of the task
         */
        @Throws(FirebaseAuthException::class, ServerException::class, IOException::class)
        fun execute(): T
    }
}
