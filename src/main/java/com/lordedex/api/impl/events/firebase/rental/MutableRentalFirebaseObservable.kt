/*
 * Gives one consumer a switchable view of the shared rental listener in RentalFirebaseObservable,
 * tracking the customer it is attached to in lastCustomerId. Construction registers it in
 * MutableFirebaseObservables and either attaches its update callback or, with no customer, posts
 * null on the UI thread. The recreate methods re-point or detach it, and dispose unregisters it.
 */
package com.lordedex.api.impl.events.firebase.rental

import com.lordedex.api.impl.events.firebase.MutableFirebaseObservable
import com.lordedex.api.impl.events.firebase.MutableFirebaseObservables
import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.impl.utils.runOnUiThread
import com.lordedex.api.interfaces.Error

class MutableRentalFirebaseObservable(customerId: Long?, private val catch: (Error) -> Unit, private val update: (Rental?) -> Unit): MutableFirebaseObservable {
    private var lastCustomerId: Long? = null

    init {
        // Add this to the list of FirebaseMutables.
        MutableFirebaseObservables.add(this)

        lastCustomerId = customerId

        if (customerId == null) {
            runOnUiThread {
                update(null)
            }
        } else {
            RentalFirebaseObservable.addCallback(customerId, catch, update)
        }
    }

    override fun dispose() {
        // Remove this from the list of FirebaseMutables.
        MutableFirebaseObservables.remove(this)

        // A null id means update was never attached, so there is nothing to remove.
        if (lastCustomerId != null) {
            RentalFirebaseObservable.removeCallback(update)
        }
    }

    override fun recreateObservable(arg: Any?) {
        recreateObservable(arg as Long)
    }

    override fun recreateObservable() {
        val customerId = lastCustomerId
        if (customerId != null) {
            // Detaching sends null so the consumer clears any rental it shows.
            lastCustomerId = null
            RentalFirebaseObservable.removeCallback(update)
            runOnUiThread {
                update(null)
            }
        }
    }

    fun recreateObservable(customerId: Long) {
        // Re-attaches only when the id changes; removing first can tear down the shared listener
        // if this was its last callback, so addCallback can then start one for the new customer.
        if (lastCustomerId == null || lastCustomerId != customerId) {
            lastCustomerId = customerId
            RentalFirebaseObservable.let { firebaseObservable ->
                firebaseObservable.removeCallback(update)
                firebaseObservable.addCallback(customerId, catch, update)
            }
        }
    }
}
