// Stand-in for the value types of the Continental car-key (KAAS) SDK, a vendor SDK that no
// registry serves: connection states, door commands, results, session tokens and virtual keys.
package com.continental.kaas.library.external

enum class BleConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}

enum class Command {
    LOCK,
    ENABLE_IMMOBILIZER,
    UNLOCK_AND_DISABLE_IMMOBILIZER
}

class CommandResult(val isSuccessful: Boolean, val description: String)

class ConnectionResult(val isSuccessful: Boolean)

class OpenSessionResult(val isSuccessful: Boolean)

class SessionRequest(private val token: String) {
    fun getToken(): String = token
}

class SessionResponse private constructor(val token: String) {
    companion object {
        @JvmStatic
        fun with(token: String): SessionResponse = SessionResponse(token)
    }
}

class VirtualKey(private val id: String) {
    private var enableUserAuthenticated = true

    fun getId(): String = id

    fun setEnableUserAuthenticated(enable: Boolean) {
        enableUserAuthenticated = enable
    }
}

class SelectVirtualKeyRequest private constructor(val virtualKey: VirtualKey) {
    companion object {
        @JvmStatic
        fun fromVirtualKey(virtualKey: VirtualKey): SelectVirtualKeyRequest = SelectVirtualKeyRequest(virtualKey)
    }
}
