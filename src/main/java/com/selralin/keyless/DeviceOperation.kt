package com.selralin.keyless

/**
 * An operation the keyless device carries out on the vehicle.
 */
enum class DeviceOperation {
    CHECK_IN,
    CHECK_OUT,
    LOCK,
    UNLOCK_ALL,
    IGNITION_INHIBIT,
    IGNITION_ENABLE
}
