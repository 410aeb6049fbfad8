/*
 * Runs suspend network requests under a timeout and sorts failures by type: timeouts and IO errors
 * set NetworkAdapter.isNetworkFast to false, HTTP errors are turned into ServerException by
 * handleHttpException, and anything else is rethrown as is. Successful responses can be written to
 * both a Cacheable object cache and the shared in-memory cache, keyed by the simple class name of
 * T. Fallback reads look in memory first, then in the Cacheable, copy a hit back into memory, and
 * throw OfflineModeException when both are empty. updateCache and clearCache change both layers
 * together.
 */
package com.lordedex.api.data.network.strategies

import com.lordedex.api.data.network.inmemorycache.InMemoryCache
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.offline.objectcache.Cacheable
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.api.utils.error.exception.ServerException
import com.lordedex.api.utils.error.exception.offline.OfflineModeException

import java.io.IOException
import java.net.UnknownHostException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

import retrofit2.HttpException

import timber.log.Timber

import kotlin.time.Duration.Companion.seconds

object CachingStrategy {
    @JvmField
    val inMemoryCacheMap = InMemoryCache<Any>(IN_MEMORY_DURATION.seconds)

    /**
     * These codes are compared with exception.code() in handleHttpException to pick
     * SdkErrorCode.UNAUTHORIZED.
     */
    enum class HttpResponse(val code: Int) { UNAUTHORIZED(401), FORBIDDEN(403) }

    /**
     * On success the response is written to both caches and returned. On timeout or IOException it
     * falls back to cached data. For example, a timed-out request with no in-memory entry, where
     * cache.get() returns a value, puts that value into memory and returns it.
     */
    @Throws(ServerException::class, OfflineModeException::class, UnknownHostException::class, SdkException::class)
    suspend inline fun <reified T : Any> networkFirst(
        noinline networkRequest: suspend () -> T,
        cache: Cacheable<T>,
        timeoutPolicy: TimeoutPolicy = TimeoutPolicy.RELAXED,
    ): T {
        try {
            val timeout = timeoutPolicy.timeout
            // When the policy's timeout elapses, withTimeout throws TimeoutCancellationException,
            // which the catch below treats like an IOException.
            val networkResponse = withTimeout(timeout) {
                Timber.d("Making network request for %s", T::class.java.simpleName)
                networkRequest()
            }
            // The caches are written only after the request has succeeded, so a failed request
            // never replaces cached data.
            Timber.d("Updating cache for %s", T::class.java.simpleName)
            // Update cache
            updateCache(networkResponse, cache)

            return networkResponse

        } catch (e: Exception) {
            Timber.e(e, "Facing exception while making request for %s", T::class.java.simpleName)
            when (e) {
                is TimeoutCancellationException,
                is IOException -> {
                    // Network is unreliable, will serve data from cache
                    Timber.d("Marking network unreliable")
                    // This flag is global and none of these strategies ever sets it back to true.
                    NetworkAdapter.isNetworkFast = false

                    Timber.d("In-memory cache lookup")
                    // Memory is checked before the object cache, and a hit in the object cache is
                    // copied into memory so the next lookup finds it there.
                    return inMemoryCacheMap[T::class.java.simpleName] as T? ?: run {
                        val cachedResultFallback = cache.get()
                        if (cachedResultFallback != null) {
                            inMemoryCacheMap.put(
                                T::class.java.simpleName, cachedResultFallback
                            )
                        } else {
                            // Both layers are empty here, so the caller gets OfflineModeException
                            // instead of the original network error.
                            throw OfflineModeException()
                        }
                        cachedResultFallback
                    }
                }

                is HttpException -> {
                    // HTTP errors never fall back to the cache, because the server did answer.
                    throw handleHttpException(e)
                }

                else -> {
                    // Every other exception, including non-timeout cancellations, propagates
                    // unchanged.
                    throw e
                }
            }

        }
    }
    /**
     * Does the same as networkFirst but has no caches: on timeout or IOException it returns
     * fallback(), whose own exceptions propagate. HTTP errors still throw ServerException and do
     * not use the fallback.
     */
    @Throws(ServerException::class)
    suspend inline fun <T> networkFirstWithFallback(
        noinline networkRequest: suspend () -> T,
        fallback: () -> T,
        timeoutPolicy: TimeoutPolicy = TimeoutPolicy.RELAXED,
    ): T {
        try {
            val timeout = timeoutPolicy.timeout
            return withTimeout(timeout) {
                networkRequest()
            }
        } catch (e: Exception) {
            Timber.e(e, "Facing exception")
            when (e) {
                is TimeoutCancellationException,
                is IOException -> {
                    // Network is unreliable, will serve data from the fallback
                    Timber.d("Marking network unreliable")
                    NetworkAdapter.isNetworkFast = false

                    // Use fallback
                    return fallback()
                }

                is HttpException -> {
                    throw handleHttpException(e)
                }

                else -> {
                    throw e
                }
            }

        }
    }

    /**
     * Sorts errors the same way but never falls back. Timeouts and IO errors are rethrown after
     * the network is marked slow. The timeout policy comes first so the request can be passed as a
     * trailing lambda.
     */
    @Throws(ServerException::class, OfflineModeException::class, UnknownHostException::class, SdkException::class, TimeoutCancellationException::class)
    suspend inline fun <T> networkOnly(
        timeoutPolicy: TimeoutPolicy = TimeoutPolicy.RELAXED,
        noinline networkRequest: suspend () -> T,
    ): T {
        try {
            val timeout = timeoutPolicy.timeout
            return withTimeout(timeout) {
                networkRequest()
            }
        } catch (e: Exception) {
            Timber.e(e, "Facing exception")
            when (e) {
                is HttpException -> {
                    throw handleHttpException(e)
                }

                is TimeoutCancellationException,
                is IOException -> {
                    Timber.d("Marking network unreliable")
                    NetworkAdapter.isNetworkFast = false

                    throw e
                }

                else -> {
                    throw e
                }
            }
        }
    }

    /**
     * Uses the same two-layer lookup as the fallback in networkFirst, but makes no request and
     * leaves isNetworkFast untouched.
     */
    @Throws(OfflineModeException::class)
    inline fun <reified T : Any> cacheOnly(
        cache: Cacheable<T>,
    ): T { // serves data from the in-memory cache or the object cache without a network request
        return inMemoryCacheMap.get(T::class.java.simpleName) as T? ?: run {
            val cachedResultFallback = cache.get()
            if (cachedResultFallback != null) {
                inMemoryCacheMap.put(
                    T::class.java.simpleName, cachedResultFallback
                )
            } else {
                throw OfflineModeException()
            }
            cachedResultFallback
        }
    }

    /**
     * Writes successful responses to both caches like networkFirst, but on any failure it rethrows
     * instead of reading the caches.
     */
    @Throws(ServerException::class, OfflineModeException::class, UnknownHostException::class, SdkException::class, TimeoutCancellationException::class)
    suspend inline fun <reified T : Any> networkAndUpdateCache(
        noinline networkRequest: suspend () -> T,
        cache: Cacheable<T>,
        timeoutPolicy: TimeoutPolicy = TimeoutPolicy.RELAXED,
    ): T {
        try {
            val timeout = timeoutPolicy.timeout
            val networkResponse = withTimeout(timeout) {
                networkRequest()
            }
            // Update cache
            updateCache(networkResponse, cache)

            return networkResponse

        } catch (e: Exception) {
            Timber.e(e, "Facing exception")
            when (e) {
                is HttpException -> {
                    throw handleHttpException(e)
                }

                is TimeoutCancellationException,
                is IOException -> {
                    Timber.d("Marking network unreliable")
                    NetworkAdapter.isNetworkFast = false

                    throw e
                }

                else -> {
                    throw e
                }
            }
        }
    }

    /**
     * Maps an [HttpException] thrown by Retrofit to a [ServerException].
     *
     * This method processes different types of HTTP errors:
     * - For 401 (Unauthorized) and 403 (Forbidden) responses: Returns a [ServerException] with
     * [SdkErrorCode.UNAUTHORIZED], carrying the error body and HTTP status code if an error body is available.
     * - For other HTTP errors: Returns a [ServerException] containing the error body, or one with
     * [SdkErrorCode.RESPONSE_ERROR_BODY_NULL] if no error body is present.
     *
     * @param exception The [HttpException] thrown by Retrofit when a server returns an error response.
     * @return A [ServerException] representing the specific HTTP error condition.
     */
    fun handleHttpException(exception: HttpException): ServerException {
        val response = exception.response()
        // string() reads the body stream, so message holds the only copy of the body text. errBody
        // is only checked for null afterwards.
        val message = response?.errorBody()?.string()
        val errBody = response?.errorBody()
        // For example, a 403 with body "denied" gives ServerException("denied", UNAUTHORIZED,
        // 403), while a 401 or 403 with an empty body gives ServerException(UNAUTHORIZED) with no
        // status code.
        return if (exception.code() == HttpResponse.UNAUTHORIZED.code || exception.code() == HttpResponse.FORBIDDEN.code) {
            if (response != null && errBody != null && !message.isNullOrEmpty()) {
                ServerException(
                    message,
                    SdkErrorCode.UNAUTHORIZED,
                    response.code()
                )
            } else {
                ServerException(SdkErrorCode.UNAUTHORIZED)
            }
        } else {
            // Other statuses, such as a 500 with a body, give RESPONSE_ERROR_BODY with the body
            // text but no status code. A missing or empty body gives RESPONSE_ERROR_BODY_NULL.
            if (errBody != null && !message.isNullOrEmpty()) ServerException(
                message, SdkErrorCode.RESPONSE_ERROR_BODY
            ) else ServerException(SdkErrorCode.RESPONSE_ERROR_BODY_NULL)
        }
    }

    fun clearAllInMemoryCache() {
        // Only the in-memory layer is emptied, and each Cacheable keeps its data, so later lookups
        // can still fill memory again from the object caches.
        inMemoryCacheMap.clearAll()
    }

    /**
     * Once both layers are cleared, cacheOnly and the networkFirst fallback throw
     * OfflineModeException for this type until a new value is stored.
     */
    inline fun <reified T : Any> clearCache(cache: Cacheable<T>) {
        // Update object cache
        cache.set(null)
        // Update in-memory cache
        inMemoryCacheMap.clear(T::class.java.simpleName)
    }

    /**
     * The object cache is written before memory, under the same simple-name key that the lookups
     * use.
     */
    inline fun <reified T : Any> updateCache(value: T, cache: Cacheable<T>) {
        // Update object cache
        cache.set(value)
        // Update in-memory cache
        inMemoryCacheMap.put(T::class.java.simpleName, value)
    }

    /**
     * As a const, this is inlined at compile time, so the field initializer above can use it even
     * though it is declared later.
     */
    private const val IN_MEMORY_DURATION = 5
}
