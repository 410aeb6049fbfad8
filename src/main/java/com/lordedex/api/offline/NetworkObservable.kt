/*
 * Wraps one listener callback: onStatusChange forwards each status to it, and dispose unregisters
 * it from NetworkObservablesManager.
 */
package com.lordedex.api.offline

import com.lordedex.api.interfaces.Observable

open class NetworkObservable(private val update: (Boolean) -> Unit) : Observable {

    override fun dispose() {
        NetworkObservablesManager.removeObservable(this)
    }

    fun onStatusChange(isConnected: Boolean) {
        update(isConnected)
    }
}
