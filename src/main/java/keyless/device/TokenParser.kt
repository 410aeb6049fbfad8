package keyless.device

/**
 * Reads a keyless token into the data used to build device commands.
 */
interface TokenParser {
    fun parseToken(token: String): KeylessTokenInfo
}
