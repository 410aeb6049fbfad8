package keyless.device

/**
 * The reservation part of the DeviceCommand signature: header, the first bytes of the tenant
 * modulus hash, the reservation token's signature, its size and the CRC, laid out in the same
 * order as [CommandSignaturePayload].
 */
internal data class ReservationSignaturePayload(
    val header: ByteArray,
    val tenantModulusHash: ByteArray,
    val reservationTokenSize: ByteArray,
    val reservationTokenSignature: ByteArray,
    val reservationTokenCRC: ByteArray,
) {
    fun serialize(): ByteArray =
        header + tenantModulusHash + reservationTokenSignature + reservationTokenSize + reservationTokenCRC

    companion object {
        fun createHeader(): ByteArray = byteArrayOf(0x01, 0x00)
    }
}
