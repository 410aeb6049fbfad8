package app.hardware.errors

import com.lordedex.hardwaresdk.core.enums.Vendor
import codes.StandardErrorCode

/** Error for a lock attempted while the engine is still running */
class LockWhileRunningException(
  override val message: String, override val hwVendor: Vendor = Vendor.OTAKEYS
) : HardwareException(message, StandardErrorCode.LOCK_WHILE_ENGINE_RUNNING, hwVendor) {
  companion object LockWhileRunningFactory {
    /**
     * The factory cannot set a vendor, so it stays OTAKEYS; a null s uses the standard message.
     */
    fun create(s: String? = null) = LockWhileRunningException(
      s ?: StandardErrorCode.LOCK_WHILE_ENGINE_RUNNING.message
    )
  }
}
