package keyless.device

import java.util.zip.CRC32

/**
 * The DeviceCommandPayload class is used to construct the payload of the DeviceCommand message. It is designed to be immutable, as it
 * is created from the data contained in the KeylessTokenInfo class and the hash of the command message.
 */
internal data class DeviceCommandPayload(
    private val reservationSignaturePayload: ReservationSignaturePayload,
    private val reservationToken: ByteArray,
    private val commandSignaturePayload: CommandSignaturePayload,
    private val commandMessage: ByteArray
) {
    /**
     * Convenience method to aid in the serialization of the contained data when forming the byte message for the DeviceCommand.
     */
    internal fun serialize(): ByteArray {
        // concatenate all the bytes in a specific order to build the device command
        return (reservationSignaturePayload.serialize() + reservationToken + commandSignaturePayload.concatenateFields() + commandMessage)
    }

    companion object {
        /**
         * Creates the DeviceCommandPayload with the provided data along with additional calculated values, such as CRC.
         */
        internal fun create(
            keylessTokenInfo: KeylessTokenInfo,
            commandMessage: ByteArray,
            signedCommandMessageHash: ByteArray
        ): DeviceCommandPayload {
            // The same CRC32 instance is used for both checksums. crc.value is a Long,
            // toByteArray() gives 8 big-endian bytes, and takeLast(4) keeps the low 32 bits, e.g.
            // 0xCBF43926 becomes CB F4 39 26. The size fields are instead little-endian and keep
            // only the low 16 bits, so a 300-byte token gives 2C 01 and lengths over 65535 wrap
            // silently.
            val crc = CRC32()

            // Compute CRC32 over the reservation token signature and reservation token
            crc.update(keylessTokenInfo.reservationTokenSignature + keylessTokenInfo.reservationToken)

            // Create the reservation signature payload; the size is the reservation token length as two little-endian bytes
            val reservationSignaturePayload = ReservationSignaturePayload(
                header = ReservationSignaturePayload.createHeader(),
                tenantModulusHash = keylessTokenInfo.tenantModulusHash.copyOf(4),
                reservationTokenSize = byteArrayOf(
                    (keylessTokenInfo.reservationToken.size and 0xff).toByte(),
                    (keylessTokenInfo.reservationToken.size shr 8 and 0xff).toByte()
                ),
                reservationTokenSignature = keylessTokenInfo.reservationTokenSignature,
                reservationTokenCRC = crc.value.toByteArray().takeLast(4).toByteArray()
            )

            // Compute CRC32 over the signed command message hash and command message
            crc.reset()
            // The reset above is required; without it this checksum would continue from the
            // reservation bytes instead of covering only the command hash and message.
            crc.update(signedCommandMessageHash + commandMessage)

            // Create the command signature payload; the size is the command message length as two little-endian bytes
            val commandSignaturePayload = CommandSignaturePayload(
                version = CommandSignaturePayload.version,
                reservationModulusHash = keylessTokenInfo.reservationModulusHash.copyOf(4),
                lengthOfCommandMessage = byteArrayOf(
                    (commandMessage.size and 0xff).toByte(),
                    (commandMessage.size shr 8 and 0xff).toByte()
                ),
                commandMessageSignature = signedCommandMessageHash,
                crc = crc.value.toByteArray().takeLast(4).toByteArray()
            )

            // Create the device command payload
            return DeviceCommandPayload(
                reservationSignaturePayload,
                keylessTokenInfo.reservationToken,
                commandSignaturePayload,
                commandMessage
            )
        }
    }
}
