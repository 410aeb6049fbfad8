package com.lordedex.hardwaresdk.continentalaccm.model

/**
 * The access device token the backend gives for a car-key session request.
 */
data class ContinentalSessionToken(val accessToken: String?)
