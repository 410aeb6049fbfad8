/*
 * Generic SDK error; the one-argument constructor reuses the error code's own message as the text.
 */
package com.lordedex.api.utils.error.exception

import com.lordedex.api.utils.error.errorcode.LordedexErrorCode

class SdkException(override val message: String, override val errorCode: LordedexErrorCode): LordedexException(message, errorCode) {
    constructor(errorCode: LordedexErrorCode) : this(errorCode.message, errorCode)
}
