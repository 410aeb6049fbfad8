package com.lordedex.hardwaresdk.continentalaccm.model

import com.google.gson.annotations.SerializedName

/**
 * The access device token the backend gives for a car-key session request.
 */
data class ContinentalSessionToken(@SerializedName("access_token") val accessToken: String?)
