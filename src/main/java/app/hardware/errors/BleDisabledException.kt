/*
 * Builds the BLE_DISABLED hardware error; its factory puts the operation name, a space, then the
 * given text or the code's default message.
 */
package app.hardware.errors

import operations.Operation
import base.BaseHardwareException
import codes.StandardErrorCode

class BleDisabledException(override val message: String) :
  BaseHardwareException(message, StandardErrorCode.BLE_DISABLED) {

  private constructor(operation: Operation, s: String) : this("${operation.name} $s")

  companion object BleDisabledFactory {

    // A null s falls back to BLE_DISABLED's own message.
    fun create(operation: Operation, s: String? = null) = BleDisabledException(
      operation, s ?: StandardErrorCode.BLE_DISABLED.message
    )
  }
}
