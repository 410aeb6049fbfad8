package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.responses.memberships.Membership
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

/**
 * An implementation that updates the stateFlow when an update is received on the active memberships endpoint.
 * It also returns an updated customer so that observe customer can notify the calling party.
 */
internal class ActiveMembershipUpdate(private val didUpdate: (Customer) -> Unit): (FirebaseObserver.Update<Membership?>) -> Unit {

    /**
     * A null value is ignored, so this handler never clears activeMembership.
     */
    override fun invoke(update: FirebaseObserver.Update<Membership?>) {

        // If loggedInCustomer yields null, nothing changes; otherwise the state flow is written
        // before didUpdate gets the same copy.
        update.value?.let {  activeMembership ->

            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()?.let { customer ->

                customer.copy(activeMembership = activeMembership).also { CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it) }.also { didUpdate(it) }
            }
        }
    }
}
