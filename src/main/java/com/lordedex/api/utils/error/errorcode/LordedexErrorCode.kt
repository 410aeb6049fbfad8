package com.lordedex.api.utils.error.errorcode

/**
 * A numeric code with its text, carried by every SDK exception.
 */
interface LordedexErrorCode {
    val code: Int
    val message: String
}
