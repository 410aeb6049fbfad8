/*
 * Defines the command channel and the listener it reports through. Set the listener, connect, send
 * client messages, then close.
 */
package com.selralin.keyless.device

import keyless.device.AdvertiseConfiguration
import keyless.device.ClientMessage
import keyless.device.DeviceException

/**
 * Carries signed device commands to the keyless device and its answers back.
 */
interface CommandProtocol {
    fun setListener(listener: CommandProtocolListener)
    fun connect(configuration: AdvertiseConfiguration)
    fun send(request: ClientMessage)
    fun close()
}

/**
 * Gets the device's raw answers, errors that leave the link open, the link opening, and its end or
 * failed start.
 */
interface CommandProtocolListener {
    fun onResponse(protocol: CommandProtocol, dataReceived: ByteArray)
    fun onError(protocol: CommandProtocol, error: DeviceException)
    fun onDisconnected(protocol: CommandProtocol, error: DeviceException)
    fun onConnected(protocol: CommandProtocol)
}
