/*
 * Keeps two separate lists of auth-expiry listeners. Internal listeners are notified by the static
 * onInternalAuthTokenExpired, and app listeners by the OnAuthExpiredObserved callback
 * onAuthTokenExpired. The add methods wrap a lambda in an observable, store it and return it as
 * the handle that the matching remove method takes. Adding the same lambda twice gives two
 * handles, and it then fires twice.
 */
package com.lordedex.api.impl.networking

import com.lordedex.api.impl.observables.AppAuthExpiredObservable
import com.lordedex.api.impl.observables.InternalAuthExpiredObservable
import com.lordedex.api.interfaces.events.OnAuthExpiredObserved

internal object AuthenticationExpiredReceiver : OnAuthExpiredObserved {
    private var internalAuthObservers: MutableList<InternalAuthExpiredObservable> = mutableListOf()
    private var appAuthObservers: MutableList<AppAuthExpiredObservable> = mutableListOf()

    @JvmStatic
    fun onInternalAuthTokenExpired() {
        internalAuthObservers.forEach {
            it.onAuthExpiredObserved()
        }
    }

    fun addAppAuthObserver(update: () -> Unit): AppAuthExpiredObservable {
        val appAuthExpiredObservable = AppAuthExpiredObservable(update)
        appAuthObservers.add(appAuthExpiredObservable)
        return appAuthExpiredObservable
    }

    fun addInternalAuthObserver(update: () -> Unit): InternalAuthExpiredObservable {
        val internalAuthExpiredObservable = InternalAuthExpiredObservable(update)
        internalAuthObservers.add(internalAuthExpiredObservable)
        return internalAuthExpiredObservable
    }

    override fun onAuthTokenExpired() {
        appAuthObservers.forEach {
            it.onAuthExpiredObserved()
        }
    }

    fun removeAppAuthObserver(authStatusChangedObserver: AppAuthExpiredObservable) {
        appAuthObservers.remove(authStatusChangedObserver)
    }

    fun removeInternalAuthObserver(authStatusChangedObserver: InternalAuthExpiredObservable) {
        internalAuthObservers.remove(authStatusChangedObserver)
    }
}
