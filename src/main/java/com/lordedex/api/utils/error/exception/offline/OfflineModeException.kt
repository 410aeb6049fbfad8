package com.lordedex.api.utils.error.exception.offline

import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.LordedexException

/**
 * Raised when an operation needs the network while the device is offline and nothing cached can
 * stand in. With no message, the error code's text is used.
 */
open class OfflineModeException(override val message: String = SdkErrorCode.NETWORK_OFFLINE_ERROR.message) :
    LordedexException(message, SdkErrorCode.NETWORK_OFFLINE_ERROR) {

    companion object {
        operator fun invoke() = OfflineModeException()
    }
}
