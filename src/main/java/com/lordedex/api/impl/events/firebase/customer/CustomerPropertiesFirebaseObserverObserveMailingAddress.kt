/*
 * Replaces the mailing address display text of the logged-in customer in customerStateFlow with
 * each non-null String from a FirebaseObserver update, then notifies didUpdate with the copy.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

internal class CustomerPropertiesFirebaseObserverObserveMailingAddress(private val didUpdate: (Customer) -> Unit) :
    (FirebaseObserver.Update<String>) ->
    Unit {
    override fun invoke(it: FirebaseObserver.Update<String>) {
        it.value?.let {
            // The copy keeps every other field of the current customer; only mailingAddressDisplay
            // changes, and a null customer stops the chain.
            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()
                ?.copy(mailingAddressDisplay = it)
                ?.also {
                    CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it)
                    didUpdate.invoke(it)
                }
        }
    }
}
