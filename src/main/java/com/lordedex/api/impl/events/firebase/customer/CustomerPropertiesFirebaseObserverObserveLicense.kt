/*
 * Folds a driver's licence update from a FirebaseObserver into the logged-in customer in the
 * shared customerStateFlow, then hands the new copy to didUpdate.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

internal class CustomerPropertiesFirebaseObserverObserveLicense(private val didUpdate: (Customer) -> Unit) :
    (FirebaseObserver.Update<Customer.DriversLicense>) ->
    Unit {
    override fun invoke(it: FirebaseObserver.Update<Customer.DriversLicense>) {
        // A null value is dropped, so the stored licence keeps its last value and didUpdate is not
        // called.
        it.value?.let {
            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()
                ?.copy(driversLicense = it)
                ?.also {
                    // The state flow is updated before didUpdate runs, so the callback is called
                    // after the new customer has been handed to updateCustomer.
                    CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it)
                    didUpdate.invoke(it)
                }
        }
    }
}
