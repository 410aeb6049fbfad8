/*
 * Runs a blocking network call with an optional cached fallback. If no cached value is given, the
 * call runs directly on the caller's thread and errors propagate. Otherwise the call runs on an IO
 * scope, and the caller waits a bounded time on a one-slot channel. If that wait fails with a
 * network-type error, the cached value is returned instead. Each network-type error also sets
 * NetworkAdapter.isNetworkFast to false.
 */
package com.lordedex.api.data.network

import com.lordedex.api.impl.networking.LordedexImpl
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.api.utils.error.exception.ServerException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.channels.ConnectionPendingException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel
import java.net.ConnectException
import timber.log.Timber

object CachedExecutorHelper {

    /**
     * Wait time in milliseconds, as withTimeout expects.
     */
    val DEFAULT_TIMEOUT = 3000L

    // Create a SupervisorJob instance
    val executorJob : CompletableJob = SupervisorJob()

    // Create a CoroutineScope with the parent job and the IO dispatcher
    val scope = CoroutineScope(executorJob + Dispatchers.IO )


    @Throws(InterruptedException::class)
    fun <U> executeCall(
        body: () -> U,
        cachedResponse: U?,
        message: String,
        timeout: Long = DEFAULT_TIMEOUT
    ): U {

        // Capacity 1 lets the background coroutine hand over its result without suspending until
        // the receiver is ready.
        val channel : Channel<U?> = Channel(1)
        var job = null as Job?
        return try {
            // Without a cached value there is nothing to fall back to, so no coroutine or timeout
            // is used.
            if(cachedResponse!=null) {
                var response: U? = null
                // The handler closes the channel with the thrown error, so channel.receive
                // rethrows it in the waiting thread, where the catch block classifies it. The
                // SupervisorJob parent keeps one failed call from cancelling others on the shared
                // scope.
                job = scope.launch(CoroutineExceptionHandler { _,throwable ->
                    Timber.d("CoroutineExceptionHandler got $throwable")
                    channel.close(throwable)
                }) {
                    channel.send(body())
                }
                runBlocking {
                    Timber.d("Waiting for response for $message")
                    // If the body has not answered in time, withTimeout throws
                    // TimeoutCancellationException, which counts as a network error. For example,
                    // with a 3000 ms timeout and a body that takes 5000 ms, the cached value comes
                    // back after about 3000 ms.
                    withTimeout(timeout) {
                        response = channel.receive()
                    }
                }
                Timber.d("Response received for %s", message)
                return response!!
            }
            else{
                return body()
            }
        } catch(ex: Exception) {
            Timber.d("Exception = ${ex.localizedMessage} for $message")

            // Only network-type failures fall back to the cache. Any other exception is rethrown
            // unchanged.
            if(ex.isNetworkException() && cachedResponse!=null) {
                // Cancels the still-running background call, since its result will no longer be
                // read.
                job?.cancel()
                Timber.d("Returning cached response for %s", message)
                cachedResponse
            } else
                throw ex
        } finally {
            channel.close()
        }
    }


    /**
     * SocketTimeoutException, ConnectException, SSLHandshakeException and UnknownHostException are
     * subclasses of IOException, so the IOException case would catch them anyway. Each positive
     * match also calls connectivityError, so checking an exception changes the shared speed flag.
     */
    private fun Exception.isNetworkException(): Boolean {
        return when(this) {
            is SocketTimeoutException,
            is ConnectionPendingException,
            is ConnectException,
            is TimeoutCancellationException,
            is SSLHandshakeException,
            is UnknownHostException,
            is IOException -> {
                Timber.w(this, "network unreliable IOException")
                connectivityError()
            }

            is ServerException -> {
                val value = httpErrorCode
                // Only HTTP codes at or above the SERVER_ERROR code count as connectivity
                // problems. Lower codes, such as client errors, are rethrown. The code is
                // converted with toInt before the comparison.
                if (value != null && value.toInt() >= LordedexImpl.HttpResponse.SERVER_ERROR.code) {
                    Timber.w(this, "network unreliable ServerException")
                    connectivityError()
                } else false
            }

           is SdkException -> {
                if (this.errorCode == SdkErrorCode.FAILED_TO_CONNECT_TO_THE_NETWORK) {
                    Timber.w(this, "network unreliable SdkException")
                    connectivityError()
                } else false
            }

            else ->
                    false
        }
    }


    /**
     * Records that the network is slow and returns true, so the match branches above can return
     * its result directly.
     */
    private fun connectivityError() : Boolean {
        NetworkAdapter.isNetworkFast = false
        return true
    }


}
