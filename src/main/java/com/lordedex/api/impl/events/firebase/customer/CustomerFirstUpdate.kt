package com.lordedex.api.impl.events.firebase.customer

import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.impl.utils.states.SdkCustomerState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Implementation that updates wholesale the customers state flow with the root firebase observer.
 * It also notifies the observe customer method that the first update has arrived.
 */
internal class CustomerFirstUpdate(
    private val customerStateFlow: MutableStateFlow<SdkCustomerState>
): (Customer) -> Unit {

    /**
     * The root observer is disposed here, so only the first root snapshot is applied; later root
     * snapshots cannot overwrite fields updated by child observers.
     */
    override fun invoke(customer: Customer) {

        CustomerPropertiesFirebaseObserver.firstUpdateReceived = true

        // Stored before child observers start, because their handlers read the customer from this
        // flow.
        customerStateFlow.value = SdkCustomerState.LoggedInCustomerState(customer)
        CustomerPropertiesFirebaseObserver.customerObservable?.dispose()

        CustomerPropertiesFirebaseObserver.observeCustomerChildNodes()
    }
}
