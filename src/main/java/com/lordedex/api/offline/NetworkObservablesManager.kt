/*
 * Keeps the registered network listeners and pushes connectivity changes to them; addObservable
 * returns the handle whose dispose removes that listener.
 */
package com.lordedex.api.offline

import com.lordedex.api.impl.utils.runOnUiThread
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArraySet

object NetworkObservablesManager {

    /**
     * Iteration sees a snapshot of this copy-on-write set, so a listener that disposes itself
     * during a callback does not disturb the loop.
     */
    private val networkObserver = CopyOnWriteArraySet<NetworkObservable>()

    fun addObservable(update: (Boolean) -> Unit): NetworkObservable {
        val networkObservable = NetworkObservable(update)
        networkObserver.add(networkObservable)
        return networkObservable
    }

    fun removeObservable(observable: NetworkObservable) {
        networkObserver.remove(observable)
    }

    fun updateObservers(isConnected: Boolean) {
        // Only a change from the stored state is broadcast; the first result always differs from
        // null and is sent, and each callback is wrapped in runOnUiThread.
        if (NetworkAdapter.isConnected != isConnected) {
            Timber.d("updateObservers connected: $isConnected")
            NetworkAdapter.isConnected = isConnected
            networkObserver.forEach { observable ->
                runOnUiThread { observable.onStatusChange(isConnected) }
            }
        }
    }
}
