package keyless.device

/**
 * The KeylessTokenInfo class is used to represent the token data used when creating device commands.
 */
data class KeylessTokenInfo(
    val bleServiceUUID: String,
    val reservationPrivateKey: String,
    val reservationModulusHash: ByteArray,
    val tenantModulusHash: ByteArray,
    val reservationToken: ByteArray,
    val reservationTokenSignature: ByteArray
)
