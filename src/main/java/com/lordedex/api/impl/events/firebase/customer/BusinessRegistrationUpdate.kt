package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

/**
 * An implementation that updates the stateFlow when an update is received on the is business registration endpoint.
 * It also returns an updated customer so that observe customer can notify the calling party.
 */
internal class BusinessRegistrationUpdate(private val didUpdate: (Customer) -> Unit): (FirebaseObserver.Update<Boolean?>) -> Unit {

    /**
     * A null value is ignored; false is stored just like true, so only null leaves the flag
     * unchanged.
     */
    override fun invoke(update: FirebaseObserver.Update<Boolean?>) {

        // With no logged-in customer nothing is written and didUpdate is skipped.
        update.value?.let {  isBusinessRegistered ->

            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()?.let { customer ->

                customer.copy(isBusinessRegistered = isBusinessRegistered).also { CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it) }.also { didUpdate(it) }
            }
        }
    }
}
