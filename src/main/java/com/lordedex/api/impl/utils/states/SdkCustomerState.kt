package com.lordedex.api.impl.utils.states

import com.lordedex.api.impl.responses.Customer

/**
 * Customer entity with login state
 */
internal sealed class SdkCustomerState {
    /**
     * customer is logged out
     */
    object LoggedOutCustomerState : SdkCustomerState()

    /**
     * customer is logged in and initialised.
     * @param customer to initializes
     */
    data class LoggedInCustomerState(val customer: Customer) : SdkCustomerState()
}
