package com.lordedex.api.impl.events.firebase

import com.lordedex.api.interfaces.Observable

/**
 * A Firebase observable kept in [MutableFirebaseObservables] that can be pointed at another node
 * (a customer, service or vehicle id) without its callbacks being handed in again.
 */
interface MutableFirebaseObservable : Observable {

    /**
     * Observes the node named by arg, the id type each implementation expects.
     */
    fun recreateObservable(arg: Any?)

    /**
     * Stops observing the current node until an id is given again.
     */
    fun recreateObservable()
}
