/*
 * Pairs a device command message with the parsed keyless token info it goes with.
 */
package keyless.device

data class ClientMessage(
    val deviceCommandMessage: ByteArray,
    val keylessTokenInfo: KeylessTokenInfo,
)
