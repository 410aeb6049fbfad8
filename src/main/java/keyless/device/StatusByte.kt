package keyless.device

/**
 * Class to wrap the StatusByte within the vehicle response message
 */
internal class StatusByte(data: ByteArray) {
    val value: Byte

    init {
        // Exactly two bytes: the 0x81 tag, then the status value.
        require(data.size == 2)
        require(data[0] == 0x81.toByte())
        value = data[1]
    }
}
