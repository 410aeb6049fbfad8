package com.lordedex.api.data.network

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.impl.networking.LordedexImpl.HttpResponse
import com.lordedex.api.impl.responses.Paginated
import com.lordedex.api.interfaces.Error
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException
import com.lordedex.api.utils.error.exception.ServerException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

internal class NetworkExecutorHelper(private val analyticsHandler: AnalyticsHandler) {
    /**
     * Helper function to handle network operations and corresponding exceptions
     *
     * @param call       Network call that needs to be executed.
     * @param logResult  If the response of the network call has to be logged with [AnalyticsHandler].
     * @param benchMarkResponseTime If the response time should be measured and reported to [NetworkAdapter].
     *
     * @return           Result of the network call
     */
    private fun <U> executeInternal(
        call: Call<U>,
        logResult: Boolean,
        benchMarkResponseTime: Boolean = false
    ): Response<U> {
        try {
            val response = call.execute()
            // The body stream can be read only once, so it is read here and the same string is
            // reused for logging and for the exceptions below.
            val errorBody = response.errorBody()?.string()
            if (logResult) analyticsHandler.logNetworkResult(call, response, errorBody)

            when (response.code()) {
                // 401 and 403 are checked before isSuccessful. Only a null body falls back to
                // UNAUTHORIZED; an empty body still goes through the code-based constructor.
                HttpResponse.UNAUTHORIZED.code, HttpResponse.FORBIDDEN.code -> {
                    errorBody?.let {
                        throw ServerException(it, response.code())
                    } ?: throw ServerException(SdkErrorCode.UNAUTHORIZED)
                }
                else -> {
                    // Throwing server exception if call is not successful
                    if (response.isSuccessful.not()) {
                        when {
                            // A null body and an empty body both map to RESPONSE_ERROR_BODY_NULL.
                            errorBody.isNullOrEmpty() -> throw ServerException(
                                SdkErrorCode.RESPONSE_ERROR_BODY_NULL
                            )
                            else -> throw ServerException(
                                errorBody,
                                SdkErrorCode.RESPONSE_ERROR_BODY
                            )
                        }
                    } else {
                        if (benchMarkResponseTime) {
                            // Time between sending the request and receiving the response
                            val responseTime = response.raw().receivedResponseAtMillis - response.raw().sentRequestAtMillis
                            Timber.d("Response time = %s", responseTime)
                            NetworkAdapter.setNetworkStrength(responseTime)
                        }
                        // Only a successful response reaches this point. If the adapter still
                        // reports offline, connectivity is re-checked.
                        if (NetworkAdapter.isOnline().not()) NetworkAdapter.checkConnection()
                    }
                }
            }
            return response
        } catch (exception: UnknownHostException) {
            // UnknownHostException is a subtype of IOException, so this catch must stay above the
            // IOException catch. It is logged and rethrown as an SdkException.
            SdkErrorCode.FAILED_TO_CONNECT_TO_THE_NETWORK.let { sdkErrorCode ->
                analyticsHandler.logNetworkError(
                    call, Error(exception, sdkErrorCode.code),
                    sdkErrorCode.message
                )
                throw SdkException(sdkErrorCode)
            }
        } catch (exception: InterruptedIOException) {
            // Interrupts and timeouts are rethrown without a connection check. This catch must
            // also precede the IOException catch.
            throw exception
        } catch (exception: IOException) {
            // Any other I/O failure triggers a connection check before it is rethrown.
            NetworkAdapter.checkConnection()
            throw exception
        }
    }

    /**
     * Helper function to handle network operation without response body and corresponding
     * exceptions.
     *
     * @param call       Network call that needs to be executed.
     * @param logResult  If the response of the network call has to be logged with [AnalyticsHandler].
     */
    @Throws(IOException::class, ServerException::class)
    fun executePostCall(call: Call<Void>, logResult: Boolean = true) {
        // Void calls have no body, so they skip the null-body check in executeCall.
        executeInternal(call, logResult, benchMarkResponseTime = false)
    }

    @Throws(IOException::class, ServerException::class)
    fun <U> executeCall(
        call: Call<U>,
        logResult: Boolean = true,
        benchMarkResponseTime: Boolean = false
    ): U {
        // A successful response with a null body throws RESPONSE_BODY_NULL.
        return executeInternal(call, logResult, benchMarkResponseTime).body() ?: throw ServerException(SdkErrorCode.RESPONSE_BODY_NULL)
    }

    /**
     * Helper function to handle network operations and corresponding exceptions
     *
     * @param call       Network call that needs to be executed.
     * @param mapper     Sdk object mapper
     * @param logResult  If the response of the network call has to be logged with [AnalyticsHandler].
     *
     * @return           Result of the network call mapped to Sdk object
     */
    @Throws(IOException::class, ServerException::class)
    fun <T, R> executeCall(call: Call<T>, mapper: (T) -> R, logResult: Boolean = true): R {
        val lordedexSdkResponse = executeCall(call, logResult)
        return mapper(lordedexSdkResponse)
    }

    /**
     * Helper function to execute Paginated call and extract relevant info.
     *
     * @param call Paginated call to be executed
     * @param paginatedCallGetter [Call] getter for the next page
     * @param mapper Function mapping Paginated response to desired response
     */
    fun <PR, R> executePaginatedCall(
        call: Call<Paginated<PR>>,
        paginatedCallGetter: (String) -> Call<Paginated<PR>>,
        mapper: (List<PR>) -> R
    ): R {
        // Pages are fetched one after another. If any page throws, the pages already collected are
        // discarded.
        val response = executeCall(call)
        val allResults: MutableList<PR> = mutableListOf()
        allResults.addAll(response.results)

        // waiting for all paginated calls to finish
        var nextPage = response.next
        // Paging stops when next is null or empty.
        while (!nextPage.isNullOrEmpty()) {
            val paginatedResponse =
                executeCall(paginatedCallGetter(nextPage))
            allResults.addAll(paginatedResponse.results)
            nextPage = paginatedResponse.next
        }

        // The mapper receives the results of every page, in page order.
        return mapper(allResults)
    }
}
