package com.selralin.keyless.device

import keyless.device.AdvertiseConfiguration
import keyless.device.DeviceException

/**
 * The framed link to the keyless device: connect (sync and handshake included), send a payload as
 * a data frame, close.
 */
internal interface ConnectionControl {
    fun connect(configuration: AdvertiseConfiguration)
    fun send(data: ByteArray)
    fun close()
    fun setListener(listener: KeylessConnectionListener?)
}

/**
 * What the link reports: connected after the handshake, the payload of each data frame the device
 * sends, its status frames (ready, or a failure such as Rejected), malformed frames as events, and
 * the end of the connection.
 */
internal interface KeylessConnectionListener {
    fun onConnected(connection: ConnectionControl)
    fun onDisconnected(connection: ConnectionControl, error: DeviceException)
    fun onMessage(connection: ConnectionControl, payload: ByteArray)
    fun onEvent(connection: ConnectionControl, event: DeviceException)
    fun onFailure(connection: ConnectionControl, error: DeviceException)
    fun onReady(connection: ConnectionControl)
}
