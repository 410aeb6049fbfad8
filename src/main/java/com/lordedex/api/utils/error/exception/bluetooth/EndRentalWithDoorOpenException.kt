/*
 * Raised when a rental is ended while the doors are open, always with END_RENTAL_WITH_DOORS_OPEN.
 * The companion invoke falls back to that code's message when the message is null.
 */
package com.lordedex.api.utils.error.exception.bluetooth

import com.lordedex.api.utils.error.errorcode.BleErrorCode
import com.lordedex.api.utils.error.exception.LordedexException

class EndRentalWithDoorOpenException(override val message: String) :
    LordedexException(
        message,
        BleErrorCode.END_RENTAL_WITH_DOORS_OPEN
    ) {

    companion object {
        operator fun invoke(
            message: String? = null
        ) = EndRentalWithDoorOpenException(
            message ?: BleErrorCode.END_RENTAL_WITH_DOORS_OPEN.message
        )
    }
}
