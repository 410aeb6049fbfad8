package keyless.device

import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream

/**
 * The keyless token message in its protobuf wire form. Its fields are numbered in the order of
 * [KeylessTokenInfo]: 1 bleServiceUuid and 2 reservationPrivateKey (strings), 3
 * reservationModulusHash, 4 tenantModulusHash, 5 reservationToken and 6
 * reservationTokenSignature (bytes). A field that is absent reads as empty; unknown fields are
 * skipped.
 */
class KeylessTokenProto private constructor(
    val bleServiceUuid: String,
    val reservationPrivateKey: String,
    val reservationModulusHash: ByteString,
    val tenantModulusHash: ByteString,
    val reservationToken: ByteString,
    val reservationTokenSignature: ByteString,
) {
    companion object {
        /**
         * Throws InvalidProtocolBufferException when the bytes are not a well-formed message.
         */
        @JvmStatic
        fun parseFrom(data: ByteArray): KeylessTokenProto {
            val input = CodedInputStream.newInstance(data)
            var bleServiceUuid = ""
            var reservationPrivateKey = ""
            var reservationModulusHash = ByteString.EMPTY
            var tenantModulusHash = ByteString.EMPTY
            var reservationToken = ByteString.EMPTY
            var reservationTokenSignature = ByteString.EMPTY
            while (true) {
                val tag = input.readTag()
                when (tag ushr 3) {
                    0 -> break
                    1 -> bleServiceUuid = input.readStringRequireUtf8()
                    2 -> reservationPrivateKey = input.readStringRequireUtf8()
                    3 -> reservationModulusHash = input.readBytes()
                    4 -> tenantModulusHash = input.readBytes()
                    5 -> reservationToken = input.readBytes()
                    6 -> reservationTokenSignature = input.readBytes()
                    else -> input.skipField(tag)
                }
            }
            return KeylessTokenProto(
                bleServiceUuid,
                reservationPrivateKey,
                reservationModulusHash,
                tenantModulusHash,
                reservationToken,
                reservationTokenSignature,
            )
        }
    }
}
