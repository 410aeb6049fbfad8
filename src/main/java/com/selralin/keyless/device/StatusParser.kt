package com.selralin.keyless.device

/**
 * Reads a status frame, a short frame like the sync and ack replies:
 * [02][22][04][status 00 00 00][checksum:2][03]. The first body byte is the status: 00 says the
 * device is ready, any other value that it rejected the last data frame.
 */
internal class StatusParser(private val bytes: ByteArray) {

    /**
     * True for ready, false for rejected, null when the bytes are not a well-formed status frame.
     */
    fun parse(): Boolean? {
        if (bytes.size != 10 || bytes[0] != 0x02.toByte() || bytes[1] != 0x22.toByte() ||
            bytes[2] != 0x04.toByte() || bytes[9] != 0x03.toByte()
        ) {
            return null
        }
        // The same two running sums as every frame, over start, type, length and body.
        var sum1 = 0
        var sum2 = 0
        for (i in 0 until 7) {
            sum1 = (sum1 + bytes[i]) and 0xff
            sum2 = (sum2 + sum1) and 0xff
        }
        if (bytes[7] != sum1.toByte() || bytes[8] != sum2.toByte()) {
            return null
        }
        return bytes[3] == 0x00.toByte()
    }
}
