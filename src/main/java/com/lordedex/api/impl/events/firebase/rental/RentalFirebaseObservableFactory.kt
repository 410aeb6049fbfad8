/*
 * Builds a MutableRentalFirebaseObservable; a null id gives one that just emits null until given a
 * customer.
 */
package com.lordedex.api.impl.events.firebase.rental

import com.lordedex.api.impl.responses.Rental
import com.lordedex.api.interfaces.Error

class RentalFirebaseObservableFactory {
    fun create(id: Long?, catch: (Error) -> Unit, update: (Rental?) -> Unit): MutableRentalFirebaseObservable {
        return MutableRentalFirebaseObservable(id, catch, update)
    }
}
