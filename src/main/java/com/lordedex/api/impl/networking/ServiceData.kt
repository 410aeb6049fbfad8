package com.lordedex.api.impl.networking

import com.lordedex.api.impl.responses.Service

/**
 * A service as the carsharing service repository last reported it. notPreliminary is true when
 * the service came from a backend answer, false when it was taken from the persisted cache as a
 * stand-in until the backend answers.
 */
data class ServiceData(
    val service: Service,
    val notPreliminary: Boolean
)
