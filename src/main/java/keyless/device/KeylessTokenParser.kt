/*
 * Turns a Base64 token string into KeylessTokenInfo by decoding the bytes and parsing them as a
 * protobuf message.
 */
package keyless.device

import android.util.Base64

class KeylessTokenParser : TokenParser {
    override fun parseToken(token: String): KeylessTokenInfo {
        // Malformed Base64 throws IllegalArgumentException, and bytes that are not a valid message
        // make parseFrom throw. Byte-string fields come out as plain byte arrays.
        val proto = KeylessTokenProto.parseFrom(Base64.decode(token.toByteArray(), Base64.DEFAULT))
        return KeylessTokenInfo(
            bleServiceUUID = proto.bleServiceUuid,
            reservationPrivateKey = proto.reservationPrivateKey,
            reservationModulusHash = proto.reservationModulusHash.toByteArray(),
            tenantModulusHash = proto.tenantModulusHash.toByteArray(),
            reservationToken = proto.reservationToken.toByteArray(),
            reservationTokenSignature = proto.reservationTokenSignature.toByteArray(),
        )
    }
}
