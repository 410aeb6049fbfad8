/*
 * Sets the verified flag of the logged-in customer in customerStateFlow from each non-null
 * FirebaseObserver update and forwards the updated copy to didUpdate.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

internal class CustomerPropertiesFirebaseObserverObserveVerified(private val didUpdate: (Customer) -> Unit) :
    (FirebaseObserver.Update<Boolean>) ->
    Unit {
    override fun invoke(it: FirebaseObserver.Update<Boolean>) {
        it.value?.let {
            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()
                ?.copy(verified = it)
                ?.also {
                    // The copy goes to the shared state flow before didUpdate receives it.
                    CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it)
                    didUpdate.invoke(it)
                }
        }
    }
}
