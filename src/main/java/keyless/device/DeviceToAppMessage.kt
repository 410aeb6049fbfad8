package keyless.device

import vehicle.operation.errors.ErrorListException

/***
 * Representation of the body of the message that the vehicle sends to the app in response to a DeviceCommand request.
 *
 * @property success        Value indicating the success or failure of the operation.
 * @property error          Data related to any errors that occurred during the operation.
 */
internal data class DeviceToAppMessage(
    val success: Boolean,
    val error: ErrorListException
)
