/*
 * Forwards the device context to the service, and the caller receives only Unit.
 */
package com.lordedex.api.impl.networking.repository.customer

import com.lordedex.api.analytics.impl.responses.AnalyticsDeviceContext

suspend fun CustomerAuthenticationRepository.sendDeviceContext(deviceContext: AnalyticsDeviceContext) {
    customerAuthenticationService.sendDeviceContext(deviceContext = deviceContext)
}
