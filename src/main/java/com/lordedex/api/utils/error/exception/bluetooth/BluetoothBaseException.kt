/*
 * Common parent for Bluetooth failures. It adds the hardware vendor, which defaults to OTAKEYS,
 * and two optional vendor error numbers that stay null unless supplied.
 */
package com.lordedex.api.utils.error.exception.bluetooth

import com.lordedex.api.impl.enums.Vendor
import com.lordedex.api.utils.error.errorcode.LordedexErrorCode
import com.lordedex.api.utils.error.exception.LordedexException

open class BluetoothBaseException(
    override val message: String,
    override val errorCode: LordedexErrorCode,
    open val hwVendor: Vendor = Vendor.OTAKEYS,
    open val vendorErrorCode: Int? = null,
    open val additionalVendorErrorCode: Int? = null
) : LordedexException(
    message,
    errorCode
)
