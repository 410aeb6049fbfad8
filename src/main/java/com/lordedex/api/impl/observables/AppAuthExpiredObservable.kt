package com.lordedex.api.impl.observables

import com.lordedex.api.impl.networking.AuthenticationExpiredReceiver
import com.lordedex.api.interfaces.Observable

/**
 * This Observable class is responsible for observing if the App authorization has expired and updating
 * the set [update] callback accordingly.
 *
 * @property update the callback to perform when an observed auth expired event occurs.
 */
class AppAuthExpiredObservable(
    private val update: () -> Unit
) : Observable {
    /**
     * This function is responsible for disposing this [AppAuthExpiredObservable] instance's resources.
     */
    override fun dispose() {
        // Unregisters this instance from the app auth observers of AuthenticationExpiredReceiver;
        // it holds no other resources.
        AuthenticationExpiredReceiver.removeAppAuthObserver(this)
    }

    /**
     * This function is responsible for updating the observer when the App Authorization has
     * expired.
     */
    fun onAuthExpiredObserved() {
        // Runs the callback on the caller's thread and keeps no state.
        update.invoke()
    }
}
