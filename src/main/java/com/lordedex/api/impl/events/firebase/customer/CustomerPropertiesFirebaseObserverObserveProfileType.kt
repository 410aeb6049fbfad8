/*
 * Applies a ProfileType from a FirebaseObserver update to the logged-in customer in the shared
 * customerStateFlow, storing the copy and then passing it to didUpdate.
 */
package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.ProfileType
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

internal class CustomerPropertiesFirebaseObserverObserveProfileType(private val didUpdate: (Customer) -> Unit) :
    (FirebaseObserver.Update<ProfileType>) ->
    Unit {
    override fun invoke(it: FirebaseObserver.Update<ProfileType>) {
        it.value?.let {
            // With no logged-in customer the chain yields null, so the profile type is neither
            // stored nor reported.
            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()
                ?.copy(profileType = it)
                ?.also {
                    CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it)
                    didUpdate.invoke(it)
                }
        }
    }
}
