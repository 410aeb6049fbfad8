package app.hardware.errors

import com.lordedex.hardwaresdk.core.enums.Vendor
import operations.Operation
import codes.ErrorCode

/**
 * Never passes a subCode, so subCode stays null for this type.
 */
class OperationException(
  override val message: String,
  override val errorCode: ErrorCode,
  override val hwVendor: Vendor = Vendor.OTAKEYS,
  override val code: Int? = null
) : HardwareException(message, errorCode, hwVendor, code) {

  /** Default to Vendor.OTAKEYS, no inner code */
  constructor(errorCode: ErrorCode) : this(errorCode.message, errorCode)

  /** Default to Vendor.OTAKEYS, no inner code */
  private constructor(operation: Operation, s: String, errorCode: ErrorCode) : this(
    "${operation.name} $s", errorCode
  )

  /** Specify vendor and code */
  private constructor(
    operation: Operation, s: String, errorCode: ErrorCode, vendor: Vendor, i: Int
  ) : this(
    "${operation.name} $s", errorCode, vendor, i
  )

  companion object OperationFactory {

    /**
     * Create an [OperationException]
     *
     * @param operation The operation that is being performed when this error ocurred.
     * @param errorCode The base [ErrorCode] of the resulting exception.
     * @param s Optional message
     * @param vendor Optional [Vendor].
     * @param i Optional inner code
     */
    fun create(
      operation: Operation,
      errorCode: ErrorCode,
      s: String? = null,
      vendor: Vendor? = null,
      i: Int? = null
    ) = when {
      // An inner code is kept only with a vendor; i without a vendor is dropped.
      vendor != null && i != null -> OperationException(operation, s ?: errorCode.message, errorCode, vendor, i)
      // No private constructor takes a vendor without a code, so the message is built here and
      // code stays null.
      vendor != null -> OperationException("${operation.name} ${s ?: errorCode.message}", errorCode, vendor)
      else -> OperationException(operation, s ?: errorCode.message, errorCode)
    }
  }
}
