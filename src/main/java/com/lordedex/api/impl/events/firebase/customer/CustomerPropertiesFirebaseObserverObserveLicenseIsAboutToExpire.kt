/*
 * Sets licenseIsAboutToExpire on the logged-in customer held in the shared customerStateFlow
 * whenever a FirebaseObserver update carries a Boolean, then passes the updated customer to
 * didUpdate.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

internal class CustomerPropertiesFirebaseObserverObserveLicenseIsAboutToExpire(private val didUpdate: (Customer) -> Unit) :
    (FirebaseObserver.Update<Boolean>) ->
    Unit {
    override fun invoke(it: FirebaseObserver.Update<Boolean>) {
        // A null Boolean is ignored rather than stored, so the flag keeps whichever value it last
        // had.
        it.value?.let {
            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()
                ?.copy(licenseIsAboutToExpire = it)
                ?.also {
                    CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it)
                    didUpdate.invoke(it)
                }
        }
    }
}
