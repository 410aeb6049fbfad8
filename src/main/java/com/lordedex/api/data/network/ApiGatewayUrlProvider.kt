package com.lordedex.api.data.network

import com.lordedex.api.GlobalConfig

interface ApiGatewayUrlProvider {
    fun provideUrl(): String

    companion object {
            private lateinit var apiGatewayUrlProvider: ApiGatewayUrlProvider
            /**
             * Must run before getInstance() is called, otherwise the lateinit field throws. Calling it
             * again replaces the provider.
             */
            fun create(globalConfig: GlobalConfig) {
                apiGatewayUrlProvider = ApiGatewayUrlProviderImpl(globalConfig)
            }
            fun getInstance(): ApiGatewayUrlProvider {
                    return apiGatewayUrlProvider
                }
       }
}
