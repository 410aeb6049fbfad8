package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.events.firebase.FirebaseObserver
import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.loggedInCustomer
import com.lordedex.api.impl.utils.states.updateCustomer

/**
 * An implementation that updates the stateFlow when an update is received on the identity verification endpoint.
 * It also returns an updated customer so that observe customer can notify the calling party.
 */
internal class IdentityVerificationUpdate(private val didUpdate: (Customer) -> Unit): (FirebaseObserver.Update<Customer.IdentityVerificationJson?>) -> Unit {

    /**
     * A null value is ignored, so this handler never clears identityVerification on the stored
     * customer.
     */
    override fun invoke(update: FirebaseObserver.Update<Customer.IdentityVerificationJson?>) {

        // If loggedInCustomer yields null, nothing changes; otherwise the state flow is written
        // before didUpdate gets the same copy.
        update.value?.let {  identityVerification ->

            CustomerPropertiesFirebaseObserver.customerStateFlow.value.loggedInCustomer()?.let { customer ->

                customer.copy(identityVerification = identityVerification).also { CustomerPropertiesFirebaseObserver.customerStateFlow.updateCustomer(it) }.also { didUpdate(it) }
            }
        }
    }
}
