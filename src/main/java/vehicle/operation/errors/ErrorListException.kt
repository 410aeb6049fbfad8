/*
 * Bundles several OperationErrors into one DeviceException, exposed as errors.
 */
package vehicle.operation.errors

import keyless.device.DeviceException

class ErrorListException constructor(errorList: List<OperationError>) : DeviceException() {
    val errors: List<OperationError> = errorList
}
