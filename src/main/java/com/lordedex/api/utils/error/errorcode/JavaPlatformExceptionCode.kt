package com.lordedex.api.utils.error.errorcode

/**
 * Codes given to plain Java exceptions wrapped in an Error.
 */
enum class JavaPlatformExceptionCode(override val code: Int, override val message: String) : LordedexErrorCode {
    ILLEGALSTATE_EXCEPTION_CODE(3000, "Illegal state"),
    IO_EXCEPTION_CODE(3001, "I/O error"),
    NPE_CODE(3002, "Null pointer")
}
