/*
 * Extensions that read and write the SDK's customer login state held in a StateFlow, where a null
 * customer means logged out.
 */
@file:JvmName("SdkCustomerStateKt")

package com.lordedex.api.impl.utils.states

import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.utils.error.errorcode.SdkErrorCode
import com.lordedex.api.utils.error.exception.SdkException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Throws SdkException with NO_CUSTOMER_OBJECT while the state is logged out.
 */
internal fun StateFlow<SdkCustomerState>.getCustomerId(): Long =
    value.loggedInCustomer()?.id
        ?: throw SdkException(SdkErrorCode.NO_CUSTOMER_OBJECT)

internal fun SdkCustomerState.loggedInCustomer(): Customer? =
    when (this) {
        is SdkCustomerState.LoggedInCustomerState -> customer
        SdkCustomerState.LoggedOutCustomerState -> null
    }

internal fun MutableStateFlow<SdkCustomerState>.updateCustomer(customer: Customer?) {
    // Passing null stores the logged-out state; any customer is wrapped as logged in.
    value = customer?.let { SdkCustomerState.LoggedInCustomerState(it) }
        ?: SdkCustomerState.LoggedOutCustomerState
}
