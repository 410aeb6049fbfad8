/*
 * Base for hardware errors that adds a vendor, defaulting to OTAKEYS, plus an optional numeric
 * code and sub-code beside the error code.
 */
package app.hardware.errors

import com.lordedex.hardwaresdk.core.enums.Vendor
import base.BaseHardwareException
import codes.ErrorCode

open class HardwareException(
  open override val message: String,
  open val errorCode: ErrorCode,
  open val hwVendor: Vendor = Vendor.OTAKEYS,
  open val code: Int? = null,
  open val subCode: Int? = null
) : BaseHardwareException(message, errorCode)
