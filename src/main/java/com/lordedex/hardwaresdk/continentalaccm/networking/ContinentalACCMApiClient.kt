/*
 * Implements the service with a plain OkHttp client and Gson in place of Retrofit. Each method
 * builds a JSON POST through request and runs it synchronously inside fromCallable, so the
 * blocking network call happens on whatever scheduler the subscriber chooses. A refused
 * session_token call throws an IOException carrying the status and body, which reaches the caller
 * as the Single's error. A disable_token reply is never turned into an error by its status; it
 * comes back as a retrofit Response for the caller to inspect.
 */
package com.lordedex.hardwaresdk.continentalaccm.networking

import com.google.gson.Gson
import com.lordedex.hardwaresdk.continentalaccm.model.ContinentalSessionToken
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import java.io.IOException

/**
 * [ContinentalACCMApiService] on the API gateway (baseUrl, the SDK's MICROSERVICE_BASE_URL): the
 * device's token calls under api/v3/continental_accm/devices/{deviceId}/, with the customer's
 * tokens as given and the environment token as the SDK sends it. Each call runs when subscribed.
 */
class ContinentalACCMApiClient(
    private val baseUrl: String,
    private val environmentToken: String
) : ContinentalACCMApiService {

    /**
     * One client and one Gson instance serve every call made through this object.
     */
    private val http = OkHttpClient()
    private val gson = Gson()

    override fun authenticateDeviceToken(
        deviceId: String,
        accessToken: String,
        refreshToken: String,
        body: Map<String, String>
    ): Single<ContinentalSessionToken> = Single.fromCallable {
        // use closes the response and its body when the block ends, also when it throws.
        http.newCall(request(deviceId, "session_token", accessToken, refreshToken, gson.toJson(body))).execute().use {
            // The body can be read only once, so it is kept as text; a missing body becomes an
            // empty string that both the error message and the parser can take.
            val text = it.body?.string().orEmpty()
            if (!it.isSuccessful) throw IOException("Device token refused (${it.code}): $text")
            gson.fromJson(text, ContinentalSessionToken::class.java)
        }
    }

    override fun disableDeviceToken(
        deviceId: String,
        accessToken: String,
        refreshToken: String
    ): Observable<Response<Any>> = Observable.fromCallable {
        http.newCall(request(deviceId, "disable_token", accessToken, refreshToken, "{}")).execute().use {
            val text = it.body?.string().orEmpty()
            // Builds a Response around the raw OkHttp reply, so its status code and headers stay
            // available; on failure the body text is wrapped again as a JSON error body.
            if (it.isSuccessful) Response.success<Any>(text, it)
            else Response.error<Any>(text.toResponseBody(JSON), it)
        }
    }

    /**
     * For example, a baseUrl of "base/" with deviceId 42 and action session_token gives
     * base/api/v3/continental_accm/devices/42/session_token/, since trimEnd stops a double slash.
     * The access and refresh tokens go out unchanged; only the environment token gets the "JWT "
     * prefix here.
     */
    private fun request(deviceId: String, action: String, accessToken: String, refreshToken: String, json: String) =
        Request.Builder()
            .url("${baseUrl.trimEnd('/')}/api/v3/continental_accm/devices/$deviceId/$action/")
            .header("Authorization", accessToken)
            .header("Refresh-Token", refreshToken)
            .header("Developer-Token", "JWT $environmentToken")
            .post(json.toRequestBody(JSON))
            .build()

    private companion object {
        val JSON = "application/json".toMediaType()
    }
}
