package com.selralin.keyless.device

import keyless.device.DeviceToAppMessage
import keyless.device.StatusByte
import vehicle.operation.errors.ErrorCodes
import vehicle.operation.errors.ErrorListException

/**
 * Reads the device's answer to a DeviceCommand.
 */
internal interface DeviceToAppMessageTransformer {
    fun decode(data: ByteArray): DeviceToAppMessage
}

/**
 * The answer is the StatusByte (81, then 00 for success), followed by one record per failed
 * operation: its result code and error code, two little-endian bytes each, as ErrorCodes.errorFor
 * takes them. Throws IllegalArgumentException when the bytes do not have that form.
 */
internal class DeviceToAppMessageDecoder : DeviceToAppMessageTransformer {
    override fun decode(data: ByteArray): DeviceToAppMessage {
        require(data.size >= 2 && (data.size - 2) % 4 == 0)
        val status = StatusByte(data.copyOfRange(0, 2))
        val errors = (2 until data.size step 4).map { i ->
            ErrorCodes.errorFor(word(data, i), word(data, i + 2))
        }
        return DeviceToAppMessage(status.value == 0x00.toByte(), ErrorListException(errors))
    }

    private fun word(data: ByteArray, index: Int): Int =
        (data[index].toInt() and 0xff) or ((data[index + 1].toInt() and 0xff) shl 8)
}
