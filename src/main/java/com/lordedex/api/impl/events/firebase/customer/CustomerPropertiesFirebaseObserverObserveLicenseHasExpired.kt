/*
 * Copies an expired-licence flag from a FirebaseObserver update into the logged-in customer kept
 * in customerStateFlow, stores the copy, then reports it through didUpdate.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

internal class CustomerPropertiesFirebaseObserverObserveLicenseHasExpired(private val didUpdate: (Customer) -> Unit) :
    (FirebaseObserver.Update<Boolean>) ->
    Unit {
    override fun invoke(it: FirebaseObserver.Update<Boolean>) {
        it.value?.let {
            // If loggedInCustomer yields null, the safe calls stop the chain, so nothing is stored
            // and didUpdate is skipped.
            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()
                ?.copy(licenseHasExpired = it)
                ?.also {
                    CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it)
                    didUpdate.invoke(it)
                }
        }
    }
}
