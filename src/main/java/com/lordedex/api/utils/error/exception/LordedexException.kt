/*
 * Base exception that pairs a readable message with a LordedexErrorCode, which callers can read.
 */
package com.lordedex.api.utils.error.exception

import com.lordedex.api.utils.error.errorcode.LordedexErrorCode

open class LordedexException(override val message: String, open val errorCode: LordedexErrorCode) : Exception(message)
