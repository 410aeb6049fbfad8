/*
 * Runs a byte-level link to a keyless BLE peripheral as a state machine. connect starts the
 * peripheral, and onSubscribed starts repeating sync bytes. The device's hello reply triggers a
 * handshake frame, and its ready reply marks the link connected. Outgoing messages are encoded
 * into frames and pushed in chunks no larger than the peripheral's max payload, one chunk per
 * completed write. Incoming fragments are gathered until the length announced in the first
 * fragment is reached, then dispatched according to the current state.
 */
package com.selralin.keyless

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.selralin.keyless.KeylessConnection.ConnectionEvent.InvalidLength
import com.selralin.keyless.KeylessConnection.ConnectionEvent.Overflow
import com.selralin.keyless.KeylessConnection.ConnectionEvent.ProtocolError
import com.selralin.keyless.KeylessConnection.ConnectionEvent.Rejected
import keyless.device.AdvertiseConfiguration
import keyless.device.BleKeylessAdvertiser
import com.selralin.keyless.device.ConnectionControl
import keyless.device.DeviceException
import keyless.device.KeylessLogger
import com.selralin.keyless.device.HandlerScheduler
import com.selralin.keyless.device.KeylessConnectionListener
import keyless.device.KeylessPeripheral
import keyless.device.PeripheralError
import keyless.device.PeripheralEvent
import keyless.device.PeripheralListener
import com.selralin.keyless.device.Scheduler
import com.selralin.keyless.device.StatusParser
import keyless.device.toByteArray

/**
 * This manages the BLE connection to the BLE device.
 *
 * Here is how the protocol works:
 *
 *     The App sends the Sync request:       [55] (repeated while syncing)
 *     The Device reply Syn:                 [02  01  00  03  08 03]
 *     The App sends the Handshake:          [02  81  04  5F  10 01 00  <checksum:2>  03]
 *     The Device reply Start type ready:    [02  02  00  04  0A 03]
 *
 *     After those transactions, the requests can be sent.
 */
internal class KeylessConnection(
    private val log: KeylessLogger,
    private val executer: Scheduler,
    private val socket: KeylessPeripheral
) : ConnectionControl, PeripheralListener {
    companion object {
        /**
         * Expected hello reply, compared as a whole array, both while SYNCING and for sync frames
         * received once CONNECTED.
         */
        private val helloBytes = intArrayOf(0x02, 0x01, 0x00, 0x03, 0x08, 0x03).toByteArray()
        /**
         * Expected ready reply that ends the handshake, or that must match any ack frame received
         * once CONNECTED.
         */
        private val readyBytes = intArrayOf(0x02, 0x02, 0x00, 0x04, 0x0A, 0x03).toByteArray()
    }

    /**
     * Progress runs connect to CONNECTING, onSubscribed to SYNCING, hello to HANDSHAKING, and
     * ready to CONNECTED. Both fail and close return to IDLE.
     */
    enum class ConnectionState {
        IDLE, CONNECTING, SYNCING, HANDSHAKING, CONNECTED,
    }

    /**
     * Each case is an object, so every report of the same error passes the same shared instance to
     * the listener.
     */
    sealed class ConnectionEvent : DeviceException() {
        object ProtocolError : ConnectionEvent()
        object Overflow : ConnectionEvent()
        object InvalidLength : ConnectionEvent()
        object Rejected : ConnectionEvent()
    }
    /**
     * byteIndex is the offset of the next unsent byte, not the start of the chunk that was just
     * sent.
     */
    data class OutgoingChunk(val data: ByteArray, val byteIndex: Int)
    /**
     * dataLength is the total frame length expected from the header. data grows as fragments are
     * appended until it reaches or passes that length.
     */
    data class IncomingBuffer(val data: ByteArray, val dataLength: Int)

    // Listener to this connection events.
    private var listener: KeylessConnectionListener? = null

    // Maintains the current status of process running, e.g. connecting, handshaking, connected,
    // synchronizing. The communication events will trigger Status changes.
    private var state: ConnectionState

    // Descrbies the chunk of a message being sent.
    private var outgoing: OutgoingChunk? = null

    /**
     * Null between frames. It is set once the first fragment of a recognised frame arrives and
     * cleared when the frame completes or overflows.
     */
    private var incoming: IncomingBuffer? = null

    init {
        // Registers this object before anything else, so every peripheral callback is routed into
        // this state machine.
        socket.setListener(this)
        state = ConnectionState.IDLE
    }

    /**
     * Default wiring: a Handler on the main Looper runs the repeated sync sends, and the BLE
     * advertiser acts as the peripheral.
     */
    constructor(context: Context, log: KeylessLogger)
            : this(log, HandlerScheduler(Handler(Looper.getMainLooper())), BleKeylessAdvertiser(context, log))

    private data class Chunk(val data: ByteArray, val index: Int)
    /**
     * Takes the next chunk of at most [size] bytes, starting at [offset].
     */
    private fun nextChunk(bytes: ByteArray, offset: Int, size: Int): Chunk? {
        // Example: 10 bytes with size 4 give chunks ending at indexes 4, 8 and 10. At offset 10
        // the length is 0, so the result is null and sending ends.
        val length = minOf(bytes.size - offset, size)
        return if (length <= 0) {
            null
        } else {
            Chunk(bytes.copyOfRange(offset, offset + length), offset + length)
        }
    }

    /**
     * Resets buffers and state and closes the socket before notifying the listener. Unlike close,
     * it reports the error as a disconnect.
     */
    private fun fail(error: DeviceException) {
        state = ConnectionState.IDLE
        incoming = null
        outgoing = null
        socket.close()
        listener?.onDisconnected(this, error)
    }

    /**
     * Reached only in CONNECTED. A sync frame equal to hello sends the handshake again without
     * changing state, and an ack frame must equal ready or the link fails.
     */
    private fun handleMessage(bytes: ByteArray) {
        if (isSyncFrame(bytes)) {
            if (bytes.contentEquals(helloBytes)) {
                startSending(HandshakeFrame())
            } else {
                fail(ProtocolError)
            }
        } else if (isAckFrame(bytes)) {
            if (!bytes.contentEquals(readyBytes)) {
                fail(ProtocolError)
            }
        } else {
            // A null result makes the bytes be treated as a data frame. false reports a Rejected
            // failure and true reports readiness.
            val status = StatusParser(bytes).parse()
            if (status == null) {
                // This is a message, extract it.
                try {
                    // A malformed frame makes FrameParser throw. That is reported as an Overflow
                    // event, and the connection stays open.
                    val frame = FrameParser(bytes)
                    listener?.onMessage(this, frame.payload)
                } catch (ex: IllegalArgumentException) {
                    listener?.onEvent(this, Overflow)
                }
            } else if (status == false) {
                listener?.onFailure(this, Rejected)
            } else if (status == true) {
                listener?.onReady(this)
            }
        }
    }

    /**
     * Any reply other than the exact ready bytes ends the connection with ProtocolError.
     */
    private fun handleHandshakeReply(bytes: ByteArray) {
        if (bytes.contentEquals(readyBytes)) {
            state = ConnectionState.CONNECTED
            listener?.onConnected(this)
        } else {
            fail(ProtocolError)
        }
    }

    /**
     * Switches to HANDSHAKING before sending, so sendSync's state check stops further sync bytes.
     */
    private fun handleHello(bytes: ByteArray) {
        if (bytes.contentEquals(helloBytes)) {
            state = ConnectionState.HANDSHAKING
            startSending(HandshakeFrame())
        } else {
            fail(ProtocolError)
        }
    }

    /**
     * In IDLE and CONNECTING, complete frames are dropped without notice.
     */
    private fun dispatch(bytes: ByteArray) {
        when (state) {
            ConnectionState.SYNCING -> handleHello(bytes)
            ConnectionState.HANDSHAKING -> handleHandshakeReply(bytes)
            ConnectionState.CONNECTED -> handleMessage(bytes)
            else -> {
            }
        }
    }

    private fun isStatusFrame(bytes: ByteArray): Boolean {
        // Frames are classified by exact size or minimum size plus the type byte at index 1.
        return bytes.size == 10 && bytes[1] == 0x22.toByte()
    }

    private fun isSyncFrame(bytes: ByteArray): Boolean {
        // Example: a 6-byte frame with type 0x01 is a sync frame, and with type 0x02 it is an ack
        // frame.
        return bytes.size == 6 && bytes[1] == 0x01.toByte()
    }

    private fun isDataFrame(bytes: ByteArray): Boolean {
        return bytes.size >= 7 && bytes[1] == 0x24.toByte()
    }

    private fun isAckFrame(bytes: ByteArray): Boolean {
        return bytes.size == 6 && bytes[1] == 0x02.toByte()
    }

    /**
     * Appends a received packet to the incoming buffer, starting a new buffer when none is pending.
     */
    private fun appendIncoming(fragment: ByteArray) {
        val current = incoming
        if (current != null) {
            // Once a buffer is open, every fragment is appended whatever its content.
            // onDataReceived then compares the size with the expected length.
            this.incoming = IncomingBuffer(current.data + fragment, current.dataLength)
        } else if (isDataFrame(fragment)) {
            // The body length is little-endian in bytes 2 and 3, plus 7 for start, type, two
            // length bytes, two checksum bytes and end. Example: 0x05, 0x00 give 12.
            val length = 7 + (fragment[2].toInt() and 0xff) + ((fragment[3].toInt() and 0xff) shl 8)
            this.incoming = IncomingBuffer(fragment, length)
        } else if (isSyncFrame(fragment) || isAckFrame(fragment)) {
            this.incoming = IncomingBuffer(fragment, 6)
        } else if (isStatusFrame(fragment)) {
            this.incoming = IncomingBuffer(fragment, 10)
        } else {
            // The fragment is discarded and incoming stays null, so the next fragment is
            // classified afresh.
            log.warn("Unknown incoming data")
        }
    }

    private fun sendSync() {
        if (state == ConnectionState.SYNCING) {
            startSending(SyncRequest())
            // Reschedules itself, and the loop stops once state leaves SYNCING. Each send replaces
            // any pending outgoing bytes.
            executer.schedule(1) { sendSync() }
        }
    }

    private fun startSending(message: Message) {
        // Replaces any message still in flight, so unsent chunks of a previous message are
        // dropped. It then pushes the first chunk directly.
        outgoing = OutgoingChunk(message.encode(), 0)
        onDataSent(socket)
    }

    private fun onSendComplete() {
    }

    override fun connect(configuration: AdvertiseConfiguration) {
        // Repeated connect calls are ignored until fail or close returns the state to IDLE.
        if (state != ConnectionState.IDLE) {
            return
        }
        state = ConnectionState.CONNECTING
        socket.start(configuration)
    }

    override fun send(data: ByteArray) {
        // No state check is made here. The payload is wrapped in a data frame with a two-byte
        // length.
        startSending(DataFrame(data))
    }

    override fun onDataReceived(socket: KeylessPeripheral, dataReceived: ByteArray) {
        appendIncoming(dataReceived)
        val current = incoming
        if (current != null) {
            // More bytes than announced: the buffer is dropped and an Overflow event is reported,
            // leaving the connection open.
            if (current.data.size > current.dataLength) {
                incoming = null
                listener?.onEvent(this, Overflow)
            } else if (current.data.size == current.dataLength) {
                // if we reach this state our buffer may now hold a fully decodable message so let's try to decode it.
                incoming = null
                // incoming is cleared before dispatch, so a handler that fails or starts sending
                // sees an empty receive buffer.
                dispatch(current.data)
            }
        }
    }

    /**
     * Resets the same fields as fail, but does not notify the listener.
     */
    override fun close() {
        incoming = null
        outgoing = null
        state = ConnectionState.IDLE
        socket.close()
    }

    override fun onDataSent(socket: KeylessPeripheral) {
        val current = outgoing
        if (current != null) {
            // Without a known payload limit, InvalidLength is reported and outgoing is left in
            // place.
            if (this.socket.maxPayloadSize == null) {
                listener?.onFailure(this, InvalidLength)
                return
            }
            val limit = this.socket.maxPayloadSize!!
            val chunk = nextChunk(current.data, current.byteIndex, limit)
            if (chunk == null) {
                outgoing = null
                this.onSendComplete()
            } else {
                // Stores the advanced offset before writing, so the next completion callback
                // continues from the right byte.
                outgoing = OutgoingChunk(current.data, chunk.index)
                socket.sendData(chunk.data)
            }
            return
        }
        // Empty, ignore
    }

    override fun onError(socket: KeylessPeripheral, error: PeripheralError) {
        fail(error)
    }

    fun getListener(): KeylessConnectionListener? = listener

    override fun setListener(listener: KeylessConnectionListener?) {
        this.listener = listener
    }

    /**
     * Socket is connected. Proceed to sync with the device.
     */
    override fun onSubscribed(socket: KeylessPeripheral) {
        // Ignores subscriptions outside CONNECTING, so a late subscription cannot restart syncing.
        if (state != ConnectionState.CONNECTING) {
            return
        }
        state = ConnectionState.SYNCING
        sendSync()
    }

    override fun onEvent(socket: KeylessPeripheral, error: PeripheralEvent) {
        when (state) {
            // While CONNECTING, the failure is reported without closing the socket or changing
            // state. In any other state, fail tears the link down.
            ConnectionState.CONNECTING -> {
                outgoing = null
                listener?.onFailure(this, error)
            }
            else -> fail(error)
        }
    }

    private interface Message {
        fun encode(): ByteArray
    }

    private class SyncRequest : Message {
        /**
         * The same array instance is returned on every encode call.
         */
        private val bytes = byteArrayOf(0x55)

        override fun encode(): ByteArray {
            return bytes
        }
    }

    /**
     * Frame layout: [Start][Type][Length:1 or 2][Body:N][Checksum:2][End].
     */
    private open class Frame(
        private val type: Byte,
        private val body: ByteArray,
        private val extendedLength: Boolean
    ) : Message {
        private val start: Byte = 0x02
        private val end: Byte = 0x03

        /**
         * Running sum and sum of sums, each wrapped to 8 bits. Example: 02 81 04 gives sum1 0x02,
         * 0x83, 0x87 and sum2 0x02, 0x85, 0x0C.
         */
        private fun checksum(bytes: ByteArray): ByteArray {
            var sum1: Byte = 0
            var sum2: Byte = 0
            for (value in bytes) {
                sum1 = ((sum1 + value) and 0xff).toByte()
                sum2 = ((sum2 + sum1) and 0xff).toByte()
            }
            return byteArrayOf(sum1, sum2)
        }

        override fun encode(): ByteArray {
            // The low length byte is always written. The high byte follows only for extended
            // frames, and the checksum covers both.
            val header = byteArrayOf(start, type) + (body.size and 0xff).toByte()
            val content = (if (extendedLength) header + (body.size shr 8 and 0xff).toByte() else header) + body
            return content + checksum(content) + end
        }
    }

    /**
     * The 4-byte body encodes as 02 81 04 5F 10 01 00, then the checksum and 03, matching the
     * sequence described above.
     */
    private class HandshakeFrame : Frame(0x81.toByte(), bodyPrefix + bodySuffix, false) {
        companion object {
            private val bodyPrefix = byteArrayOf(0x5F, 0x10)
            private val bodySuffix = byteArrayOf(0x01, 0x00)
        }
    }

    /**
     * Uses the two-byte length. Example: a 300-byte body gets length bytes 0x2C, 0x01.
     */
    private class DataFrame(body: ByteArray) : Frame(0x88.toByte(), body, true)

    /**
     * Validates a data frame and extracts its payload, throws [IllegalArgumentException] when malformed.
     */
    private class FrameParser(bytes: ByteArray) {
        companion object {
            private fun checksum(bytes: ByteArray): ByteArray {
                var sum1: Byte = 0
                var sum2: Byte = 0
                for (value in bytes) {
                    sum1 = ((sum1 + value) and 0xff).toByte()
                    sum2 = ((sum2 + sum1) and 0xff).toByte()
                }
                return byteArrayOf(sum1, sum2)
            }
        }

        val payload: ByteArray

        init {
            // Each require throws IllegalArgumentException, which handleMessage turns into an
            // Overflow event.
            require(bytes.size >= 7)
            require(bytes[0] == 0x02.toByte())
            require(bytes[1] == 0x24.toByte())
            require(bytes.last() == 0x03.toByte())
            // The little-endian length plus 7 must equal the whole frame size.
            require(((bytes[3].toInt() and 0xff) shl 8) + (bytes[2].toInt() and 0xff) + 7 == bytes.size)
            // The checksum covers everything before the two checksum bytes and the end byte.
            val expected = checksum(bytes.sliceArray(0 until bytes.size - 3))
            require(bytes.sliceArray(bytes.size - 3 until bytes.size - 1).contentEquals(expected))
            // The payload lies between the 4-byte header and the 3-byte trailer.
            payload = bytes.sliceArray(4 until bytes.size - 3)
        }
    }
}
