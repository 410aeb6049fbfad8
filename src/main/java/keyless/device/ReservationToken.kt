package keyless.device

/**
 * Class that represents the Reservation token that is sent as part of the DeviceCommand payload. The reservation token structure is composed of:
 *  Version (1 byte, 0x01) + Header (2 bytes, 0x01 0x00) + Reservation Token (32 bytes)
 */
internal class ReservationToken(data: ByteArray) {
    val payload: ByteArray

    init {
        // 35 = 1 version + 2 header + 32 token bytes; any failed require throws
        // IllegalArgumentException.
        require(data.size == 35)
        require(data[0] == 0x01.toByte())

        // check the bytes at index 1 and 2 to make sure they match the expected values
        require(data.sliceArray(IntRange(1, 2)).contentEquals(EXPECTED_HEADER))
        // Drops the version and header, leaving the 32 token bytes.
        payload = data.sliceArray(IntRange(3, data.size - 1))
    }

    companion object {
        private val EXPECTED_HEADER = byteArrayOf(0x01.toByte(), 0)
    }
}
