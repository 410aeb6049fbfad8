package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

/**
 * An implementation that updates the stateFlow when an update is received on the can schedule car endpoint.
 * It also returns an updated customer so that observe customer can notify the calling party.
 */
internal class CanScheduleCarUpdate(private val didUpdate: (Customer) -> Unit): (FirebaseObserver.Update<Boolean?>) -> Unit {

    /**
     * Only a null value leaves canScheduleCar unchanged; false is applied like true.
     */
    override fun invoke(update: FirebaseObserver.Update<Boolean?>) {

        // Without a logged-in customer the update is dropped; otherwise the flow is updated first,
        // then didUpdate receives that copy.
        update.value?.let {  canScheduleCar ->

            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()?.let { customer ->

                customer.copy(canScheduleCar = canScheduleCar).also { CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it) }.also { didUpdate(it) }
            }
        }
    }
}
