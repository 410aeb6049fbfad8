/*
 * Builds a CustomerFirebaseObservable from the three arguments, passing them through unchanged and
 * keeping no state between create calls.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.interfaces.Error

class CustomerFirebaseObservableFactory {
    fun create(customerId: Long, `catch`: (Error) -> Unit, update: (Customer) -> Unit): CustomerFirebaseObservable {
        return CustomerFirebaseObservable(customerId, `catch`, update)
    }
}
