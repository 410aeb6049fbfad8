/*
 * Server failure carrying an error code and, when known, the HTTP status.
 */
package com.lordedex.api.utils.error.exception

import com.lordedex.api.utils.error.errorcode.LordedexErrorCode
import com.lordedex.api.utils.error.errorcode.SdkErrorCode

class ServerException(override val message: String, override val errorCode: LordedexErrorCode, val httpErrorCode: Int? = null): LordedexException(message, errorCode) {
    constructor(errorCode: LordedexErrorCode) : this(errorCode.message, errorCode)
    /**
     * HTTP failures always get SdkErrorCode.HTTP_ERROR and keep the status in httpErrorCode; the
     * other constructors leave it null.
     */
    constructor(message: String, httpErrorCode: Int) : this(message, SdkErrorCode.HTTP_ERROR, httpErrorCode)
}
