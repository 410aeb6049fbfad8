package com.lordedex.hardwaresdk.continentalaccm.networking

import com.lordedex.hardwaresdk.continentalaccm.model.ContinentalSessionToken
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Response

/**
 * The backend calls of the Continental car key: exchange a session request token for an access
 * device token, and disable the device token when the session ends. Tokens are sent as "JWT ..."
 * values.
 */
interface ContinentalACCMApiService {

    fun authenticateDeviceToken(
        deviceId: String,
        accessToken: String,
        refreshToken: String,
        body: Map<String, String>
    ): Single<ContinentalSessionToken>

    fun disableDeviceToken(
        deviceId: String,
        accessToken: String,
        refreshToken: String
    ): Observable<Response<Any>>
}
