/*
 * DeviceException for one failed operation, holding its type, category code, index within that
 * category, and message; ErrorCodes builds and returns these.
 */
package vehicle.operation.errors

import keyless.device.DeviceException

class OperationError(operationType: OperationType, code: Int, subCode: Int, message: String) : DeviceException() {
    override val message: String = message
    val category: Int
    val index: Int
    val operationType: OperationType

    init {
        this.operationType = operationType
        this.category = code
        this.index = subCode
    }
}
