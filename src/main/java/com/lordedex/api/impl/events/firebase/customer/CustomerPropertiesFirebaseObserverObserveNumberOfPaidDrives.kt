/*
 * Writes the paid-drive count from a FirebaseObserver update into the logged-in customer in
 * customerStateFlow and forwards the resulting copy to didUpdate.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

internal class CustomerPropertiesFirebaseObserverObserveNumberOfPaidDrives(private val didUpdate: (Customer) -> Unit) :
    (FirebaseObserver.Update<Int>) ->
    Unit {
    override fun invoke(it: FirebaseObserver.Update<Int>) {
        // The Int is stored as received; for example an update of 3 gives numberOfPaidDrives = 3,
        // while a null update leaves the count unchanged.
        it.value?.let {
            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()
                ?.copy(numberOfPaidDrives = it)
                ?.also {
                    CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it)
                    didUpdate.invoke(it)
                }
        }
    }
}
