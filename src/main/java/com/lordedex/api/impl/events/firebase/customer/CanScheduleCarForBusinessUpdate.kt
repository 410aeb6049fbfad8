package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

/**
 * An implementation that updates the stateFlow when an update is received on the can schedule car for business endpoint.
 * It also returns an updated customer so that observe customer can notify the calling party.
 */
internal class CanScheduleCarForBusinessUpdate(private val didUpdate: (Customer) -> Unit): (FirebaseObserver.Update<Boolean?>) -> Unit {

    /**
     * A null value is ignored; false is stored like true, so only null leaves
     * canScheduleCarForBusiness unchanged.
     */
    override fun invoke(update: FirebaseObserver.Update<Boolean?>) {

        // If loggedInCustomer yields null, nothing is written and didUpdate is never called.
        update.value?.let {  canScheduleCarForBusiness ->

            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()?.let { customer ->

                customer.copy(canScheduleCarForBusiness = canScheduleCarForBusiness).also { CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it) }.also { didUpdate(it) }
            }
        }
    }
}
