package keyless.device

/**
 * Where the keyless code (the peripheral, the connection above it and the session) writes its log.
 */
interface KeylessLogger {
    fun debug(message: String)
    fun info(message: String)
    fun warn(message: String)
}
