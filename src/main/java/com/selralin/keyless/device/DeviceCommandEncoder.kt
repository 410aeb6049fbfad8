package com.selralin.keyless.device

import com.selralin.keyless.DeviceOperation
import keyless.device.KeylessLogger

/**
 * Turns a set of operations into the command message of a DeviceCommand.
 */
internal interface DeviceCommandTransformer {
    fun encode(operations: Set<DeviceOperation>): ByteArray
}

/**
 * The command message is each operation's code as two little-endian bytes (the size fields of the
 * DeviceCommand payload have the same form), in the order of the set. The codes are the operation
 * categories of vehicle.operation.errors.ErrorCodes, which the device's answer names again when an
 * operation fails.
 */
internal class DeviceCommandEncoder(private val log: KeylessLogger) : DeviceCommandTransformer {
    override fun encode(operations: Set<DeviceOperation>): ByteArray {
        log.debug("Encoding operations $operations")
        val message = ByteArray(operations.size * 2)
        operations.forEachIndexed { i, operation ->
            val code = when (operation) {
                DeviceOperation.CHECK_IN -> 3346
                DeviceOperation.CHECK_OUT -> 3347
                DeviceOperation.LOCK -> 3348
                DeviceOperation.UNLOCK_ALL -> 3350
                DeviceOperation.IGNITION_INHIBIT -> 3352
                DeviceOperation.IGNITION_ENABLE -> 3353
            }
            message[i * 2] = (code and 0xff).toByte()
            message[i * 2 + 1] = (code shr 8 and 0xff).toByte()
        }
        return message
    }
}
