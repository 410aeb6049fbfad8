/*
 * Offers the public session API over a CommandProtocol: connecting with a parsed token, sending
 * encoded operation sets and routing replies to a callback. connect parses the keyless token and
 * passes its BLE service UUID in an AdvertiseConfiguration. The connected flag becomes true only
 * when the protocol calls back. sendCommands encodes the operations, pairs them with the token in
 * a ClientMessage, and records it as the single pending request. Protocol responses and errors
 * reach the callback only while a request is pending.
 */
package com.selralin.keyless

import android.content.Context
import com.selralin.keyless.device.CommandCallback
import com.selralin.keyless.device.CommandProtocol
import com.selralin.keyless.device.CommandProtocolListener
import keyless.device.ClientMessage
import keyless.device.AdvertiseConfiguration
import com.selralin.keyless.device.KeylessSessionListener
import com.selralin.keyless.device.DefaultDeviceLog
import keyless.device.DeviceException
import keyless.device.KeylessLogger
import keyless.device.DeviceToAppMessage
import com.selralin.keyless.device.DeviceToAppMessageDecoder
import com.selralin.keyless.device.DeviceToAppMessageTransformer
import com.selralin.keyless.device.DeviceCommandTransformer
import keyless.device.TokenParser
import com.selralin.keyless.device.OperationsCallback
import com.selralin.keyless.device.DeviceCommandEncoder
import keyless.device.KeylessTokenParser

/**
 * This is the central interface of our API. The consumer of this
 * class can invoke [connect] to connect to the remote device,
 * connection changes are notified on the [listener].
 * To send commands to the device, call [sendCommands]
 * with the operations and a keyless token.
 */
class KeylessSession internal constructor(
    private val log: KeylessLogger,
    private val keylessTokenTransformer: TokenParser,
    private val deviceCommandTransformer: DeviceCommandTransformer,
    private val deviceToAppMessageTransformer: DeviceToAppMessageTransformer,
    private val commandProtocol: CommandProtocol
) : CommandProtocolListener {
    /**
     * Objects, so each failure kind is a single shared instance.
     */
    sealed class SessionException : DeviceException() {
        object MalformedResponse : SessionException()
        object NotConnected : SessionException()
        object AlreadyConnected : SessionException()
    }

    /**
     * Set only by onConnected and cleared by onDisconnected or disconnect. While a connect is
     * still in progress it stays false.
     */
    private var connected: Boolean = false
    var listener: KeylessSessionListener? = null

    // The callback to be notified when the transaction completed.
    private var callback: CommandCallback? = null

    // Stores temporarily the message being sent, until we get a response or error from CommandProtocol.
    private var pendingRequest: ClientMessage? = null

    /**
     * JvmOverloads exposes Java constructors with and without a logger, defaulting to
     * DefaultDeviceLog.
     */
    @JvmOverloads
    constructor(context: Context, log: KeylessLogger = DefaultDeviceLog())
            : this(log, KeylessTokenParser(), DeviceCommandEncoder(log), DeviceToAppMessageDecoder(), BleCommandProtocol(context, log))

    init {
        commandProtocol.setListener(this)
    }

    /**
     * Verifies the DeviceToAppMessage and reports the callback.
     */
    private fun handleResponse(dataReceived: ByteArray) {
        // Any decoding exception becomes MalformedResponse. The raw error is not passed on.
        val response: DeviceToAppMessage = try {
            deviceToAppMessageTransformer.decode(dataReceived)
        } catch (ex: Exception) {
            callback?.onError(SessionException.MalformedResponse)
            return
        }
        // A decoded reply that is not successful passes its own error to the callback.
        if (response.success) {
            callback?.onSuccess()
        } else {
            callback?.onError(response.error)
        }
    }

    override fun onResponse(protocol: CommandProtocol, dataReceived: ByteArray) {
        // Replies with no pending request are ignored. Clearing it first means only one reply is
        // delivered per request.
        if (pendingRequest != null) {
            pendingRequest = null
            this.handleResponse(dataReceived)
        }
    }

    override fun onError(protocol: CommandProtocol, error: DeviceException) {
        // Errors are forwarded only to the request waiting for them.
        if (pendingRequest != null) {
            pendingRequest = null
            callback?.onError(error)
        }
    }

    override fun onDisconnected(protocol: CommandProtocol, error: DeviceException) {
        connected = false
        // Drops the pending request without calling its callback, so a waiting caller hears only
        // the listener's disconnect.
        pendingRequest = null
        listener?.onDisconnected(this, error)
    }

    override fun onConnected(protocol: CommandProtocol) {
        connected = true
        listener?.onConnected(this)
    }

    @Throws(SessionException.AlreadyConnected::class)
    fun connect(keylessToken: String) {
        // Guards only after the protocol reports a connection, so a second connect before
        // onConnected is not rejected here.
        if (connected) {
            throw SessionException.AlreadyConnected
        }
        val token = keylessTokenTransformer.parseToken(keylessToken)
        commandProtocol.connect(
            AdvertiseConfiguration(
                token.bleServiceUUID,
                "430F2EA3-C765-4051-9134-A341254CFD00",
                "906EE7E0-D8DB-44F3-AF54-6B0DFCECDF1C"
            )
        )
    }

    /**
     * Clears local state before closing, so any reply that arrives later finds no pending request.
     */
    fun disconnect() {
        pendingRequest = null
        connected = false
        commandProtocol.close()
    }

    @Throws(SessionException.NotConnected::class)
    fun sendCommands(operations: Set<DeviceOperation>, keylessToken: String) {
        if (!this.connected) {
            throw SessionException.NotConnected
        }
        val token = keylessTokenTransformer.parseToken(keylessToken)
        // Overwrites the previous callback and pending request, so only the latest sendCommands
        // receives a reply.
        callback = OperationsCallback(this, operations)
        val encodedMessage = deviceCommandTransformer.encode(operations)
        val request = ClientMessage(encodedMessage, token)
        pendingRequest = request
        commandProtocol.send(request)
    }

    fun isConnected() = connected
}
