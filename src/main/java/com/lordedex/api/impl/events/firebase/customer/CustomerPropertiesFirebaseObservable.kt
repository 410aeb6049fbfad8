/*
 * Registers a customer's callbacks with the shared CustomerPropertiesFirebaseObserver when
 * constructed and unregisters them on dispose.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.interfaces.Error
import com.lordedex.api.interfaces.Observable

class CustomerPropertiesFirebaseObservable(customerId: Long,
                                 private val onError: (Error) -> Unit,
                                 private val onUpdate: (Customer) -> Unit):
        Observable {
    init {
        CustomerPropertiesFirebaseObserver.addCallback(customerId, onError, onUpdate)
    }

   /**
    * Removal is passed only the stored onUpdate reference given at construction, not the customer
    * id or onError.
    */
   override fun dispose() {
        CustomerPropertiesFirebaseObserver.removeCallback(onUpdate)
    }
}
