/*
 * Signals that an operation was refused because the device is too far from the vehicle, always
 * with TOO_FAR_FROM_VEHICLE_FOR_OPERATION. Outside code gets it through the companion invoke,
 * which uses the code's default message when none is given.
 */
package com.lordedex.api.utils.error.exception

import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.hardwaresdk.core.enums.Operation

class RestrictedByLocationException(override val message: String) :
    LordedexException(
        message,
        SdkErrorCode.TOO_FAR_FROM_VEHICLE_FOR_OPERATION
    ) {

    companion object {
        operator fun invoke(
            operation: Operation,
            message: String? = null
        ) =
            RestrictedByLocationException(
                operation,
                message ?: SdkErrorCode.TOO_FAR_FROM_VEHICLE_FOR_OPERATION.message
            )
    }

    /**
     * The message becomes the operation name, a space, then the text, so name X with text "msg"
     * gives "X msg".
     */
    private constructor(
        operation: Operation,
        message: String
    ) : this(operation.name + " " + message)
}
