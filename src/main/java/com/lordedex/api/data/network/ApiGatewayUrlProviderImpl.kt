/*
 * Reads the API base URL from the config key MICROSERVICE_BASE_URL, and throws
 * API_BASE_URL_NOT_SET when the value is missing or is not a String.
 */
package com.lordedex.api.data.network

import com.lordedex.api.GlobalConfig
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.ServerException

class ApiGatewayUrlProviderImpl(private val config: GlobalConfig) : ApiGatewayUrlProvider {
    override fun provideUrl(): String {
        return config.getConfig("MICROSERVICE_BASE_URL") as? String ?: throw ServerException(SdkErrorCode.API_BASE_URL_NOT_SET)
    }
}
