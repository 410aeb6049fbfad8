package connection

/**
 * The car key's Bluetooth connection, as the app shows it.
 */
enum class ConnectionStatus {
    Connected,
    Connecting,
    Disconnected
}
