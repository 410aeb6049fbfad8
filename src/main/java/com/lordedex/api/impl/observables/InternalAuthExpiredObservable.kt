package com.lordedex.api.impl.observables

import com.lordedex.api.impl.networking.AuthenticationExpiredReceiver
import com.lordedex.api.interfaces.Observable

/**
 * This Observable class is responsible for observing if the internal authorization has expired and updating
 * the set [update] callback accordingly.
 *
 * @property update the callback to perform when an observed auth expired event occurs.
 */
open class InternalAuthExpiredObservable(
    private val update: () -> Unit,
) : Observable {
        /**
         * This function is responsible for disposing this [InternalAuthExpiredObservable] instance's resources.
         */
        override fun dispose() {
            // Removes this instance from the internal auth observers.
            // AuthenticationExpiredReceiver keeps these apart from the app auth observers, which
            // have their own remove call.
            AuthenticationExpiredReceiver.removeInternalAuthObserver(this)
        }

        /**
         * This function is responsible for updating the observer when an internal authorization event
         * has occurred.
         */

        fun onAuthExpiredObserved() {
            // The event carries no data, so update takes no arguments.
            update.invoke()
        }
    }
