/*
 * Error codes for Bluetooth car-key operations, numbered 2000 to 2004. Each constant carries its
 * code and a message that can be shown as it is.
 */
package com.lordedex.api.utils.error.errorcode

/**
 * Errors of car-key operations over Bluetooth.
 */
enum class BleErrorCode(override val code: Int, override val message: String) : LordedexErrorCode {
    BLE_DISABLED(2000, "Bluetooth is disabled"),
    END_RENTAL_WITH_DOORS_OPEN(2001, "The rental cannot end while doors are open"),
    LOCK_WHILE_ENGINE_RUNNING(2002, "The vehicle cannot be locked while the engine is running"),
    HARDWARE_LOCK_FAILURE(2003, "The vehicle could not be locked"),
    HARDWARE_UNLOCK_FAILURE(2004, "The vehicle could not be unlocked")
}
