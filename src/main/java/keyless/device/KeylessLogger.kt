package keyless.device

/**
 * Where the keyless peripheral writes its log.
 */
interface KeylessLogger {
    fun debug(message: String)
    fun info(message: String)
}
