package com.selralin.keyless

import android.content.Context
import android.util.Base64
import com.selralin.keyless.device.CommandProtocol
import com.selralin.keyless.device.CommandProtocolListener
import com.selralin.keyless.device.ConnectionControl
import com.selralin.keyless.device.KeylessConnectionListener
import keyless.device.AdvertiseConfiguration
import keyless.device.ClientMessage
import keyless.device.DeviceCommandPayload
import keyless.device.DeviceException
import keyless.device.KeylessLogger
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec

/**
 * Sends each command as a DeviceCommand over the BLE connection: the command message signed with
 * the reservation's private key (SHA-256 with RSA; the key is Base64 PKCS#8 in the keyless token),
 * laid out by DeviceCommandPayload.
 */
internal class BleCommandProtocol(private val connection: ConnectionControl) : CommandProtocol,
    KeylessConnectionListener {

    private var listener: CommandProtocolListener? = null

    // True between the connection's onConnected and its end; a failure before that ends the
    // attempt.
    private var connected = false

    constructor(context: Context, log: KeylessLogger) : this(KeylessConnection(context, log))

    init {
        connection.setListener(this)
    }

    override fun setListener(listener: CommandProtocolListener) {
        this.listener = listener
    }

    override fun connect(configuration: AdvertiseConfiguration) {
        connection.connect(configuration)
    }

    override fun send(request: ClientMessage) {
        val token = request.keylessTokenInfo
        val key = KeyFactory.getInstance("RSA")
            .generatePrivate(PKCS8EncodedKeySpec(Base64.decode(token.reservationPrivateKey, Base64.DEFAULT)))
        val signature = Signature.getInstance("SHA256withRSA").run {
            initSign(key)
            update(request.deviceCommandMessage)
            sign()
        }
        connection.send(DeviceCommandPayload.create(token, request.deviceCommandMessage, signature).serialize())
    }

    override fun close() {
        connected = false
        connection.close()
    }

    override fun onConnected(connection: ConnectionControl) {
        connected = true
        listener?.onConnected(this)
    }

    override fun onDisconnected(connection: ConnectionControl, error: DeviceException) {
        connected = false
        listener?.onDisconnected(this, error)
    }

    override fun onMessage(connection: ConnectionControl, payload: ByteArray) {
        listener?.onResponse(this, payload)
    }

    override fun onEvent(connection: ConnectionControl, event: DeviceException) {
        listener?.onError(this, event)
    }

    override fun onFailure(connection: ConnectionControl, error: DeviceException) {
        if (connected) {
            listener?.onError(this, error)
        } else {
            // A failed connect leaves the connection waiting; closing it lets the next connect
            // start again.
            connection.close()
            listener?.onDisconnected(this, error)
        }
    }

    override fun onReady(connection: ConnectionControl) {
    }
}
