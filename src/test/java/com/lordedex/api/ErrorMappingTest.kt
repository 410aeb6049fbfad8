package com.lordedex.api

import com.lordedex.api.interfaces.Error
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.ServerException
import org.junit.Assert.assertEquals
import org.junit.Test

/** An HTTP error body becomes an Error whose code is the HTTP status or the SDK code, and whose message is the body. */
class ErrorMappingTest {
    @Test fun httpErrorBodyMapsToCodeAndMessage() {
        val body = """{"detail":"Invalid credentials"}"""

        val unauthorized = Error(ServerException(body, 401))
        assertEquals(401, unauthorized.errorCode)
        assertEquals(body, unauthorized.message)

        val failed = Error(ServerException(body, SdkErrorCode.RESPONSE_ERROR_BODY))
        assertEquals(SdkErrorCode.RESPONSE_ERROR_BODY.code, failed.errorCode)
        assertEquals(body, failed.message)

        val empty = Error(ServerException(SdkErrorCode.RESPONSE_ERROR_BODY_NULL))
        assertEquals(SdkErrorCode.RESPONSE_ERROR_BODY_NULL.code, empty.errorCode)
    }
}
