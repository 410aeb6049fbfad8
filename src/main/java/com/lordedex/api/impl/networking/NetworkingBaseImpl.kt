/*
 * Wraps Retrofit calls for a service interface T. It builds that service and an
 * identity-verification service from the shared client, then runs every synchronous call through
 * one path. That path logs the result, turns HTTP 401/403 and other failed responses into
 * ServerException, and asks NetworkAdapter to check the connection after I/O failures. execute
 * returns the body or throws when the body is null, and executeWithoutResult discards the
 * response. fireAndForget enqueues the call with empty callbacks, so its outcome is ignored.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.analytics.AnalyticsHandler
import com.lordedex.api.data.verification.network.IdentityVerificationApiService
import com.lordedex.api.impl.utils.RetrofitClient
import com.lordedex.api.interfaces.Error
import com.lordedex.api.offline.NetworkAdapter
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.ServerException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal open class NetworkingBaseImpl<T>(
    retrofitCallsClass: Class<T>,
    internal val retrofitClient: RetrofitClient,
    private val analyticsHandler: AnalyticsHandler
) {

    var retrofitCalls: T = retrofitClient.getClient().create(retrofitCallsClass)

    protected val identityVerificationApiServiceInstance: IdentityVerificationApiService = retrofitClient.getClient().create(
        IdentityVerificationApiService::class.java)

    @Suppress("PropertyName")
    protected val DEFAULT_PAGE_NUMBER = 1
    @Suppress("PropertyName")
    protected val DEFAULT_PAGE_SIZE = 10000

    private fun <U> executeImpl(call: Call<U>, logResult: Boolean): Response<U> = try {
        val response = call.execute()
        // The error body stream can be read only once, so it is read here and the same string is
        // used for logging and for the exception.
        val errorBody = response.errorBody()?.string()
        if (logResult) {
            analyticsHandler.logNetworkResult(call, response, errorBody)
        }
        // 401 and 403 are checked before the generic failure branch. A non-null error body, even
        // an empty one, is passed along with the status code; only a null body falls back to
        // UNAUTHORIZED.
        if (response.code() == LordedexImpl.HttpResponse.UNAUTHORIZED.code || response.code() == LordedexImpl.HttpResponse.FORBIDDEN.code) {
            errorBody?.let { throw ServerException(it, response.code()) }
                    ?: throw ServerException(SdkErrorCode.UNAUTHORIZED)
        } else if (!response.isSuccessful) {
            if (errorBody.isNullOrEmpty()) {
                throw ServerException(SdkErrorCode.RESPONSE_ERROR_BODY_NULL)
            } else {
                throw ServerException(errorBody, SdkErrorCode.RESPONSE_ERROR_BODY)
            }
        } else {
            // A successful response still triggers a connection check when NetworkAdapter reports
            // offline.
            if (!NetworkAdapter.isOnline()) {
                NetworkAdapter.checkConnection()
            }
        }
        response
    } catch (e: UnknownHostException) {
        // UnknownHostException is an IOException, so this clause must come before the generic one.
        // The failure is logged and replaced by a network-failure ServerException.
        val sdkErrorCode = SdkErrorCode.FAILED_TO_CONNECT_TO_THE_NETWORK
        analyticsHandler.logNetworkError(call, Error(e, sdkErrorCode.code), sdkErrorCode.message)
        throw ServerException(sdkErrorCode)
    } catch (e: InterruptedIOException) {
        // Timed-out requests are rethrown without a connection check
        throw e
    } catch (e: IOException) {
        NetworkAdapter.checkConnection()
        throw e
    }

    fun <U> execute(call: Call<U>, logResult: Boolean = true): U = executeImpl(call, logResult).body()
            ?: throw ServerException(SdkErrorCode.RESPONSE_BODY_NULL)

    @Suppress("unused")
    fun executeWithoutResult(call: Call<Void>, logResult: Boolean = true) {
        executeImpl(call, logResult)
    }

    fun <U> fireAndForget(call: Call<U>) {
        call.enqueue(object : Callback<U> {
            override fun onFailure(call: Call<U>, throwable: Throwable) {}
            override fun onResponse(call: Call<U>, response: Response<U>) {}
        })
    }

}
