/*
 * Passes a customer's driver's license update through to the authentication service and returns
 * the Customer it responds with.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.impl.responses.Customer

suspend fun CustomerAuthenticationRepository.updateLicenseNetwork(
    customerId: Long,
    license: Customer.DriversLicense
): Customer {
    return customerAuthenticationService.updateLicense(customerId, license)
}
