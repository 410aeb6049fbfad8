/*
 * Builds the END_RENTAL_WITH_DOORS_OPEN hardware error from the given text, or from the code's
 * default message when none is passed.
 */
package app.hardware.errors

import base.BaseHardwareException
import codes.StandardErrorCode

class EndRentalDoorsOpenException(override val message: String) :
  BaseHardwareException(message, StandardErrorCode.END_RENTAL_WITH_DOORS_OPEN) {
  companion object EndRentalFactory {
    fun create(s: String? = null) = EndRentalDoorsOpenException(
      s ?: StandardErrorCode.END_RENTAL_WITH_DOORS_OPEN.message
    )
  }
}
