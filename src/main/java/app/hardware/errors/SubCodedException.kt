package app.hardware.errors

import com.lordedex.hardwaresdk.core.enums.Vendor
import operations.Operation
import codes.ErrorCode

/**
 * Every factory path prefixes the message with the operation name, falling back to the error
 * code's message.
 */
open class SubCodedException(
  override val message: String,
  override val errorCode: ErrorCode,
  override val hwVendor: Vendor = Vendor.OTAKEYS,
  override val code: Int? = null,
  override val subCode: Int? = null
) : HardwareException(message, errorCode, hwVendor, code) {

  /** Default to Vendor.OTAKEYS, no HW codes */
  constructor(errorCode: ErrorCode) : this(errorCode.message, errorCode)

  /** Default to Vendor.OTAKEYS, no HW codes */
  private constructor(operation: Operation, s: String, errorCode: ErrorCode) : this(
    "${operation.name} $s", errorCode
  )

  /** Specify vendor and code */
  private constructor(
    operation: Operation, s: String, errorCode: ErrorCode, vendor: Vendor, i: Int
  ) : this(
    "${operation.name} $s", errorCode, vendor, i
  )

  companion object SubCodedFactory {

    /**
     * Create an [SubCodedException]
     *
     * @param operation The operation that is being performed when this error ocurred.
     * @param errorCode The base [ErrorCode] of the resulting exception.
     * @param s Optional message
     * @param vendor Optional [Vendor].
     * @param i Optional inner code
     * @param h Optional inner sub code, only used together with [vendor] and [i]
     */
    fun create(
      operation: Operation,
      errorCode: ErrorCode,
      s: String? = null,
      vendor: Vendor? = null,
      i: Int? = null,
      h: Int? = null
    ) =
      when {
        // All three present: the only factory path that sets subCode.
        vendor != null && i != null && h != null -> SubCodedException(
          "${operation.name} ${s ?: errorCode.message}", errorCode, vendor, i, h
        )
        // h is ignored unless both vendor and i are given.
        vendor != null && i != null -> SubCodedException(operation, s ?: errorCode.message, errorCode, vendor, i)
        // Vendor without i drops i and h; the message is built inline because no private
        // constructor fits.
        vendor != null -> SubCodedException("${operation.name} ${s ?: errorCode.message}", errorCode, vendor)
        else -> SubCodedException(operation, s ?: errorCode.message, errorCode)
      }
  }
}
