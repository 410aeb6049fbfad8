package keyless.device

import java.nio.ByteBuffer

/**
 * Extension function to convert the numerical value of a Long to a ByteArray.
 */
internal fun Long.toByteArray(): ByteArray {
    // Big-endian by default: 0x1234 gives 00 00 00 00 00 00 12 34.
    val byteBuffer = ByteBuffer.allocate(Long.SIZE_BYTES)
    byteBuffer.putLong(0, this)
    return byteBuffer.array()
}

/**
 * Utility function to convert an IntArray to a ByteArray
 */
internal fun IntArray.toByteArray(): ByteArray {
    // toByte keeps only the low 8 bits, so 0x1FF becomes 0xFF.
    return this.map { it.toByte() }.toByteArray()
}
