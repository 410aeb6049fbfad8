// Stand-in for com.continental.kaas.library.KAAS, the entry point of the Continental car-key (KAAS)
// SDK, a vendor SDK that no registry serves. It keeps the car key's state in memory and answers
// as the key in a vehicle would: a command is carried out only while connected, with a session
// open and a virtual key selected. The phone's Bluetooth adapter decides whether connect succeeds.
// A session response (the access device token the backend gives) is read as a JWT whose payload
// lists the ids of the virtual keys granted to the session in "virtual_keys".
package com.continental.kaas.library

import android.app.Application
import android.bluetooth.BluetoothAdapter
import com.continental.kaas.library.external.BleConnectionState
import com.continental.kaas.library.external.Command
import com.continental.kaas.library.external.CommandResult
import com.continental.kaas.library.external.ConnectionResult
import com.continental.kaas.library.external.KaasCall
import com.continental.kaas.library.external.KaasStream
import com.continental.kaas.library.external.OpenSessionResult
import com.continental.kaas.library.external.SelectVirtualKeyRequest
import com.continental.kaas.library.external.SessionRequest
import com.continental.kaas.library.external.SessionResponse
import com.continental.kaas.library.external.VirtualKey
import com.continental.kaas.logging.DebugTree
import com.google.gson.JsonParser
import io.reactivex.subjects.BehaviorSubject
import java.util.Base64
import java.util.UUID

class KAAS private constructor() {

    class Config(val application: Application) {
        var logger: DebugTree? = null
            private set

        fun allowDebugMode(): Config = this

        fun setLogger(logger: DebugTree): Config = apply { this.logger = logger }
    }

    private var config: Config? = null
    private val connectionState = BehaviorSubject.createDefault(BleConnectionState.DISCONNECTED)
    private var sessionToken: String? = null
    private val virtualKeys = mutableListOf<VirtualKey>()
    private var selectedKey: VirtualKey? = null

    /** The vehicle's doors, as the last lock or unlock command left them. */
    var doorsLocked = true
        private set

    /**
     * Not in the SDK: the vehicle's own report, after a command moved its doors, of the virtual key
     * used and whether the doors are locked, as its telematics send it to the backend. The tests
     * hand it to the backend stand-in.
     */
    var doorsReported: ((virtualKeyId: String, locked: Boolean) -> Unit)? = null

    fun init(config: Config) {
        this.config = config
        config.logger?.log("KAAS initialised")
    }

    fun connect(): KaasCall<ConnectionResult> = KaasCall {
        checkNotNull(config) { "KAAS is not initialised" }
        connectionState.onNext(BleConnectionState.CONNECTING)
        val bluetoothOn = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
        connectionState.onNext(if (bluetoothOn) BleConnectionState.CONNECTED else BleConnectionState.DISCONNECTED)
        ConnectionResult(bluetoothOn)
    }

    fun connectionStateChanged(): KaasStream<BleConnectionState> = KaasStream(connectionState)

    fun isConnected(): KaasCall<Boolean> = KaasCall { connectionState.value == BleConnectionState.CONNECTED }

    fun disconnect(): KaasCall<Boolean> = KaasCall {
        connectionState.onNext(BleConnectionState.DISCONNECTED)
        true
    }

    fun createSessionRequestToken(): KaasCall<SessionRequest> = KaasCall {
        checkNotNull(config) { "KAAS is not initialised" }
        SessionRequest(UUID.randomUUID().toString())
    }

    fun isSessionOpened(): Boolean = sessionToken != null

    fun openSession(response: SessionResponse): KaasCall<OpenSessionResult> = KaasCall {
        val keys = grantedKeys(response.token)
        if (keys != null) {
            sessionToken = response.token
            virtualKeys.clear()
            keys.forEach { virtualKeys.add(VirtualKey(it)) }
        }
        OpenSessionResult(keys != null)
    }

    /**
     * The virtual key ids a session response grants, or null when it is not such a token.
     */
    private fun grantedKeys(token: String): List<String>? = try {
        val payload = String(Base64.getUrlDecoder().decode(token.split('.')[1]), Charsets.UTF_8)
        JsonParser.parseString(payload).asJsonObject.getAsJsonArray("virtual_keys").map { it.asString }
    } catch (e: RuntimeException) {
        null
    }

    fun closeSession(): KaasCall<Boolean> = KaasCall {
        sessionToken = null
        selectedKey = null
        virtualKeys.clear()
        true
    }

    /**
     * The virtual keys the open session holds; none without a session.
     */
    fun getVirtualKeys(): KaasCall<List<VirtualKey>> = KaasCall { virtualKeys.toList() }

    fun getSelectedVirtualKey(): KaasCall<VirtualKey> = KaasCall {
        selectedKey ?: throw NoSuchElementException("No virtual key selected")
    }

    fun selectVirtualKey(request: SelectVirtualKeyRequest): KaasCall<VirtualKey> = KaasCall {
        check(sessionToken != null) { "No session open" }
        selectedKey = request.virtualKey
        request.virtualKey
    }

    fun sendCommand(command: Command): KaasCall<CommandResult> = KaasCall {
        when {
            connectionState.value != BleConnectionState.CONNECTED -> CommandResult(false, "Not connected")
            sessionToken == null -> CommandResult(false, "No session open")
            selectedKey == null -> CommandResult(false, "No virtual key selected")
            else -> {
                if (command == Command.LOCK) doorsLocked = true
                if (command == Command.UNLOCK_AND_DISABLE_IMMOBILIZER) doorsLocked = false
                doorsReported?.invoke(selectedKey!!.getId(), doorsLocked)
                CommandResult(true, command.name)
            }
        }
    }

    companion object {
        @JvmStatic
        val shared: KAAS = KAAS()
    }
}
