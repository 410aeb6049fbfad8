package keyless.device

/**
 * The phone as a BLE peripheral: advertises a service, takes a central's writes and notifies it.
 */
interface KeylessPeripheral {
    /**
     * The largest payload one notification can carry, or null while no central is subscribed.
     */
    val maxPayloadSize: Int?

    fun setListener(listener: PeripheralListener?)
    fun start(configuration: AdvertiseConfiguration)
    fun sendData(data: ByteArray)
    fun close()
}

/**
 * The advertised service and its two characteristics, as UUID strings.
 */
data class AdvertiseConfiguration(
    val serviceUuid: String,
    val notifyCharacteristicUuid: String,
    val writeCharacteristicUuid: String,
)

interface PeripheralListener {
    fun onEvent(peripheral: KeylessPeripheral, event: PeripheralEvent)
    fun onError(peripheral: KeylessPeripheral, error: PeripheralError)
    fun onDataReceived(peripheral: KeylessPeripheral, data: ByteArray)
    fun onSubscribed(peripheral: KeylessPeripheral)
    fun onDataSent(peripheral: KeylessPeripheral)
}

/**
 * Why the peripheral cannot run, or stopped running. A DeviceException, so the connection above
 * can hand it on to its own listener as a failure.
 */
sealed class PeripheralEvent : DeviceException() {
    object Unavailable : PeripheralEvent()
    object Unsupported : PeripheralEvent()
    object Disabled : PeripheralEvent()
}

/**
 * A failed send, advertising or connection; also reported as an event.
 */
sealed class PeripheralError : PeripheralEvent() {
    object Failure : PeripheralError()
}
