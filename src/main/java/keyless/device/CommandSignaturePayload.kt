/*
 * Holds the byte fields of a command signature and joins them into one byte array.
 */
package keyless.device

data class CommandSignaturePayload(
    val version: ByteArray,
    val lengthOfCommandMessage: ByteArray,
    val reservationModulusHash: ByteArray,
    val commandMessageSignature: ByteArray,
    val crc: ByteArray,
) {
    /**
     * The order differs from the declaration: version, modulus hash, signature, then length and
     * CRC. The instance version is used here, not the companion's 0x01 0x00.
     */
    fun concatenateFields(): ByteArray {
        val bytes = version + reservationModulusHash + commandMessageSignature
        return bytes + lengthOfCommandMessage + crc
    }

    companion object CommandSignaturePayloadCompanion {
        val version: ByteArray = byteArrayOf(0x01, 0x00)
    }
}
