package com.lordedex.api.interfaces

/**
 * Error that holds the BLE and SMS errors of a vehicle operation.
 *
 */
data class VehicleManagerError(
    val bleError:Error? = null,
    val smsError: Error? = null
) : Throwable()
