/*
 * Logs a debug line, then fetches the Customer from the service.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.responses.Customer

import timber.log.Timber

suspend fun CustomerAuthenticationRepository.retrieveCustomer(): Customer {
    // The placeholder is filled with the class's simple name, "Customer".
    Timber.d("Making network request for %s", Customer::class.java.simpleName)
    return customerAuthenticationService.retrieveCustomer()
}
