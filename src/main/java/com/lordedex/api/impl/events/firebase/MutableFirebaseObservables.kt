/*
 * Process-wide registry of live mutable observables, which other code looks up by subtype. The
 * concurrent queue lets callers add, remove and filter from different threads. Each getter builds
 * a new list by safe cast, so observables of other subtypes are skipped.
 */
package com.lordedex.api.impl.events.firebase

import com.lordedex.api.impl.events.firebase.rental.MutableRentalFirebaseObservable
import java.util.concurrent.ConcurrentLinkedQueue

internal object MutableFirebaseObservables {

    // A concurrent list of all the public firebase observables: vehicles, rentals, etc.
    val observers = ConcurrentLinkedQueue<MutableFirebaseObservable>()

    fun add(firebaseObserver: MutableFirebaseObservable) {
        observers.add(firebaseObserver)
    }

    fun getMutableVehicleObservables(): List<MutableVehicleFirebaseObservable> {
        return observers.mapNotNull { it as? MutableVehicleFirebaseObservable }
    }

    internal fun getMutableRentalObservables(): List<MutableRentalFirebaseObservable> {
        return observers.mapNotNull { it as? MutableRentalFirebaseObservable }
    }

    fun remove(firebaseObserver: MutableFirebaseObservable) {
        observers.remove(firebaseObserver)
    }

}
