package com.selralin.keyless.device

import com.selralin.keyless.DeviceOperation
import com.selralin.keyless.KeylessSession
import keyless.device.DeviceException

/**
 * What a KeylessSession reports: its connection, and the outcome of each set of operations sent.
 */
interface KeylessSessionListener {
    fun onConnected(session: KeylessSession)
    fun onDisconnected(session: KeylessSession, error: DeviceException)
    fun onCommandsSucceeded(session: KeylessSession, operations: Set<DeviceOperation>)
    fun onCommandsFailed(session: KeylessSession, operations: Set<DeviceOperation>, error: DeviceException)
}

/**
 * Told once when a command request is answered or fails.
 */
internal interface CommandCallback {
    fun onSuccess()
    fun onError(error: DeviceException)
}

/**
 * Hands the outcome of one sendCommands call to the session's listener, with the operations sent.
 */
internal class OperationsCallback(
    private val session: KeylessSession,
    private val operations: Set<DeviceOperation>
) : CommandCallback {
    override fun onSuccess() {
        session.listener?.onCommandsSucceeded(session, operations)
    }

    override fun onError(error: DeviceException) {
        session.listener?.onCommandsFailed(session, operations, error)
    }
}
