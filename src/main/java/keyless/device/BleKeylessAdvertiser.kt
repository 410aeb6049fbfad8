/*
 * Runs the phone as a BLE GATT peripheral: start checks the adapter, registers a service with a
 * notify and a write characteristic, and advertises the service UUID. A single state field moves
 * through Idle, Advertising, Advertised, Connected, Subscribed and Disconnecting, then back to
 * Idle. The advertise and GATT server callbacks advance that state, and resetToIdle tears it down.
 * Writes from the central reach the listener through onDataReceived, and sendData sends
 * notifications only after the central has enabled them. Callbacks that do not match the current
 * state return early, so stray or late events leave the state as it is.
 */
package keyless.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.os.ParcelUuid
import com.selralin.keyless.DefaultBLeAdapter
import java.util.Arrays
import java.util.UUID

class BleKeylessAdvertiser(private val adapter: BleAdapter, private val logger: KeylessLogger) :
    KeylessPeripheral {

    /**
     * Every state except Idle and Disconnecting carries the notify characteristic so later steps
     * can set its value and notify it. The two connected states also hold the one central device
     * and its negotiated MTU.
     */
    private sealed class ConnectionState {
        object Idle : ConnectionState()
        class Advertising(val characteristic: BluetoothGattCharacteristic) : ConnectionState()
        class Advertised(val characteristic: BluetoothGattCharacteristic) : ConnectionState()
        class Connected(
            val characteristic: BluetoothGattCharacteristic,
            val device: BluetoothDevice,
            val mtu: Int,
        ) : ConnectionState()

        class Subscribed(
            val characteristic: BluetoothGattCharacteristic,
            val device: BluetoothDevice,
            val mtu: Int,
        ) : ConnectionState()

        object Disconnecting : ConnectionState()
    }

    /**
     * Starts Idle and is only ever replaced with a new object, never changed in place; start goes
     * on only from Idle.
     */
    private var state: ConnectionState = ConnectionState.Idle
    private var mtu: Int? = null

    private var listener: PeripheralListener? = null

    /**
     * Null unless subscribed. Subtracts the 3-byte ATT notification header from the MTU: with the
     * 23 set on connect a notification carries 20 bytes, and after an MTU change to 185 it carries
     * 182.
     */
    override val maxPayloadSize: Int? get() = (state as? ConnectionState.Subscribed)?.mtu?.minus(3)

    override fun setListener(listener: PeripheralListener?) {
        this.listener = listener
    }

    fun getListener(): PeripheralListener? = listener

    override fun close() = resetToIdle()

    override fun start(configuration: AdvertiseConfiguration) {
        if (!adapter.isAvailable()) {
            listener?.onEvent(this, PeripheralEvent.Unavailable)
            return
        }
        if (!adapter.isSupported()) {
            listener?.onEvent(this, PeripheralEvent.Unsupported)
            return
        }
        if (!adapter.isEnabled()) {
            listener?.onEvent(this, PeripheralEvent.Disabled)
            return
        }
        // The enabled listener is registered before the Idle check, so a repeated start while
        // already active still registers it and then returns.
        adapter.setEnabledListener(::onBluetoothStateChanged)
        if (state !is ConnectionState.Idle) return
        // The service is registered before advertising so a connecting central can find it, and
        // the state becomes Advertising before the call so onStartSuccess and onStartFailure find
        // it.
        val characteristic = buildGattService(configuration)
        state = ConnectionState.Advertising(characteristic)
        startAdvertising(configuration.serviceUuid)
    }

    override fun sendData(data: ByteArray) {
        val state = this.state
        // Without a subscribed central there is no device to notify, so the call ends in onError.
        if (state !is ConnectionState.Subscribed) {
            listener?.onError(this, PeripheralError.Failure)
            return
        }
        // The whole array becomes the characteristic value for one notification; maxPayloadSize
        // gives the size that fits, and onNotificationSent later reports completion.
        state.characteristic.value = data
        adapter.notifyCharacteristic(state.device, state.characteristic)
    }

    private inner class GattServerCallback : BluetoothGattServerCallback() {
        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice?,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic?,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray?,
        ) {
            logger.debug("#onCharacteristicWriteRequest")
            // A null value or device drops the write with no response; otherwise the central is
            // answered before the bytes go to the listener.
            if (value == null || device == null) return
            adapter.sendResponse(device, requestId)
            listener?.onDataReceived(this@BleKeylessAdvertiser, value)
        }

        override fun onConnectionStateChange(device: BluetoothDevice?, status: Int, newState: Int) {
            logger.info("#onConnectionStateChange BLe new state ($newState) for device ($device)")
            if (device == null) return
            when (newState) {
                BluetoothProfile.STATE_DISCONNECTED -> {
                    logger.debug("#onConnectionStateChange BLE DISCONNECTED")
                    // From Subscribed the state passes through Disconnecting, so this single
                    // resetToIdle finishes the teardown to Idle. The failure event is skipped only
                    // when an earlier resetToIdle had already set Disconnecting, because that
                    // disconnect was asked for locally.
                    val oldState = state
                    if (oldState is ConnectionState.Subscribed) state = ConnectionState.Disconnecting
                    resetToIdle()
                    if (oldState != ConnectionState.Disconnecting) {
                        listener?.onEvent(this@BleKeylessAdvertiser, PeripheralError.Failure)
                    }
                }

                BluetoothProfile.STATE_CONNECTED -> {
                    // A connection counts only while Advertised. Advertising stops, and the MTU
                    // starts at 23 until onMtuChanged reports a new one.
                    val state = (state as? ConnectionState.Advertised) ?: return
                    adapter.stopAdvertising(advertiseCallback)
                    adapter.connect(device)
                    this@BleKeylessAdvertiser.state =
                        ConnectionState.Connected(state.characteristic, device, 23)
                }
            }
        }

        override fun onDescriptorReadRequest(
            device: BluetoothDevice?,
            requestId: Int,
            offset: Int,
            descriptor: BluetoothGattDescriptor?
        ) {
            logger.debug("#onDescriptorReadRequest")
            if (device == null) return
            adapter.sendResponse(device, requestId)
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice?,
            requestId: Int,
            descriptor: BluetoothGattDescriptor?,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray?,
        ) {
            logger.debug("#onDescriptorWriteRequest")
            if (device == null || value == null) return
            val state = state
            when (state) {
                is ConnectionState.Connected -> {
                    if (device != state.device) return
                    // Only the connected device writing the enable-notification value gets a
                    // response and becomes Subscribed; any other write returns with no response.
                    if (!Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return
                    adapter.sendResponse(device, requestId)
                    this@BleKeylessAdvertiser.state =
                        ConnectionState.Subscribed(state.characteristic, device, state.mtu)
                    listener?.onSubscribed(this@BleKeylessAdvertiser)
                }

                is ConnectionState.Subscribed -> {
                    if (device != state.device) return
                    // Here resetToIdle only disconnects and sets Disconnecting; the later
                    // disconnect callback then finishes teardown without sending a second failure
                    // event.
                    if (!Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) return
                    adapter.sendResponse(device, requestId)
                    // Disable notification implies we should close properly the connection
                    resetToIdle()
                    listener?.onEvent(this@BleKeylessAdvertiser, PeripheralError.Failure)
                }

                else -> return
            }
        }

        override fun onMtuChanged(device: BluetoothDevice?, mtu: Int) {
            logger.debug("#onMtuChanged $mtu")
            this@BleKeylessAdvertiser.mtu = mtu
            val oldState = this@BleKeylessAdvertiser.state
            // The new MTU goes into a copy of the Connected or Subscribed state; in any other
            // state the state is left unchanged.
            this@BleKeylessAdvertiser.state = when (oldState) {
                is ConnectionState.Connected -> ConnectionState.Connected(
                    characteristic = oldState.characteristic,
                    device = oldState.device,
                    mtu = mtu,
                )

                is ConnectionState.Subscribed -> ConnectionState.Subscribed(
                    characteristic = oldState.characteristic,
                    device = oldState.device,
                    mtu = mtu,
                )

                else -> oldState
            }
        }

        override fun onNotificationSent(device: BluetoothDevice?, status: Int) {
            logger.debug("#onNotificationSent $status")
            // Each completed notification reaches the listener as onDataSent; the status is only
            // logged.
            listener?.onDataSent(this@BleKeylessAdvertiser)
        }
    }

    private inner class AdvertiseListener : AdvertiseCallback() {
        override fun onStartFailure(errorCode: Int) {
            logger.debug("#onStartFailure ADVERTISING FAILED: $errorCode")
            // Failure is reported only while still Advertising, and the state is left as it is.
            state as? ConnectionState.Advertising ?: return
            listener?.onEvent(this@BleKeylessAdvertiser, PeripheralError.Failure)
        }

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            logger.debug("#onStartSuccess ADVERTISING START...")
            // Success counts only if the state is still Advertising, so a reset during startup is
            // not undone.
            val state = state as? ConnectionState.Advertising ?: return
            this@BleKeylessAdvertiser.state = ConnectionState.Advertised(state.characteristic)
        }
    }

    /**
     * Single instances, because stopAdvertising must receive the same callback object that
     * startAdvertising was given.
     */
    private val advertiseCallback = AdvertiseListener()
    private val gattServerCallback = GattServerCallback()

    private fun startAdvertising(uuid: String) {
        // Connectable, low-latency, high-power advertising with timeout 0 runs until it is
        // stopped; the packet carries the service UUID but not the device name.
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(true)
            .setTimeout(0)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
            .build()
        val data = AdvertiseData.Builder()
            .setIncludeDeviceName(false)
            .addServiceUuid(ParcelUuid(UUID.fromString(uuid)))
            .build()
        adapter.startAdvertising(settings, data, advertiseCallback)
    }

    /**
     * Only a switch to disabled matters: it tears everything down and reports Disabled.
     */
    private fun onBluetoothStateChanged(enabled: Boolean) {
        if (enabled) return
        resetToIdle()
        listener?.onEvent(this, PeripheralEvent.Disabled)
    }

    /**
     * Centrals write to the write characteristic, and those writes arrive in
     * onCharacteristicWriteRequest. Only the notify characteristic is returned, because it is the
     * one sendData updates. UUID.fromString throws on a malformed configuration UUID.
     */
    private fun buildGattService(configuration: AdvertiseConfiguration): BluetoothGattCharacteristic {
        val service = BluetoothGattService(
            UUID.fromString(configuration.serviceUuid),
            BluetoothGattService.SERVICE_TYPE_PRIMARY
        )
        val notifyChr = BluetoothGattCharacteristic(
            UUID.fromString(configuration.notifyCharacteristicUuid),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ,
        )
        // This is the descriptor whose enable and disable notification writes
        // onDescriptorWriteRequest handles; it needs both read and write permission.
        val descriptor = BluetoothGattDescriptor(
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE,
        )
        notifyChr.addDescriptor(descriptor)
        service.addCharacteristic(notifyChr)

        val writeChr = BluetoothGattCharacteristic(
            UUID.fromString(configuration.writeCharacteristicUuid),
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE,
        )
        service.addCharacteristic(writeChr)
        adapter.addService(service, gattServerCallback)
        return notifyChr
    }

    /**
     * Before a connection this stops advertising and the server, and an unsubscribed connection is
     * disconnected and closed at once. A subscribed one is only disconnected and waits in
     * Disconnecting until the disconnect callback calls back here to finish. The state changes
     * before the adapter calls, so callbacks triggered by those calls find the new state.
     */
    private fun resetToIdle() {
        when (val state = state) {
            is ConnectionState.Idle -> return
            is ConnectionState.Advertising, is ConnectionState.Advertised -> {
                this.state = ConnectionState.Idle
                adapter.stopAdvertising(advertiseCallback)
                adapter.stopGattServer()
                adapter.close()
            }

            is ConnectionState.Connected -> {
                this.state = ConnectionState.Idle
                adapter.disconnect(state.device)
                adapter.stopGattServer()
                adapter.close()
            }

            is ConnectionState.Subscribed -> {
                this.state = ConnectionState.Disconnecting
                adapter.disconnect(state.device)
            }

            is ConnectionState.Disconnecting -> {
                this.state = ConnectionState.Idle
                adapter.stopGattServer()
                adapter.close()
            }
        }
    }

    // Creates the advertiser on top of the default Bluetooth adapter.
    constructor(context: Context, logger: KeylessLogger) : this(
        adapter = DefaultBLeAdapter(context),
        logger = logger,
    )

    companion object BleAdvertiserCompanion
}
