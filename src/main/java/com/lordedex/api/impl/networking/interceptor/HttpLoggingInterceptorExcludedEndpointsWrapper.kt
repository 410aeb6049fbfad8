package com.lordedex.api.impl.networking.interceptor

import ll.Interceptor
import ll.Response
import zl.HttpLoggingInterceptor

class HttpLoggingInterceptorExcludedEndpointsWrapper(
    private val excludedEndpoints: List<String>,
    private val interceptor: HttpLoggingInterceptor
) : Interceptor {
    /**
     * The wrapped interceptor keeps its level between calls, so the level is reset on every
     * request; exclusion matches any substring of the full URL.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val url = chain.request().url()
        // Excluded endpoints only get their headers logged, everything else is logged with body
        if (excludedEndpoints.any { url.toString().contains(it) }) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS)
        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        }
        return interceptor.intercept(chain)
    }
}
