/*
 * Puts each non-null phone number from a FirebaseObserver update into a copy of the logged-in
 * customer, saves it to customerStateFlow, then calls didUpdate with it.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

internal class CustomerPropertiesFirebaseObserverObservePhoneNumber(private val didUpdate: (Customer) -> Unit) :
    (FirebaseObserver.Update<String>) ->
    Unit {
    override fun invoke(it: FirebaseObserver.Update<String>) {
        it.value?.let {
            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()
                ?.copy(phoneNumber = it)
                ?.also {
                    // updateCustomer runs first, then didUpdate receives the same copy that was
                    // stored.
                    CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it)
                    didUpdate.invoke(it)
                }
        }
    }
}
