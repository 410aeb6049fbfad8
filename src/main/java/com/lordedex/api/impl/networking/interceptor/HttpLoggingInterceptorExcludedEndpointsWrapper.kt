/*
 * Chooses per request how much a wrapped OkHttp logging interceptor records, then delegates the
 * call to it; the level is stored on that shared interceptor, so it is set again before every
 * request.
 */
package com.lordedex.api.impl.networking.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class HttpLoggingInterceptorExcludedEndpointsWrapper(
    private val excludedEndpoints: List<String>,
    private val interceptor: HttpLoggingInterceptor
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Matching is a substring test on the whole URL string, query included.
        val url = chain.request().url
        // Excluded endpoints only get their headers logged, everything else is logged with body
        if (excludedEndpoints.any { url.toString().contains(it) }) {
            interceptor.level = HttpLoggingInterceptor.Level.HEADERS
        } else {
            interceptor.level = HttpLoggingInterceptor.Level.BODY
        }
        return interceptor.intercept(chain)
    }
}
