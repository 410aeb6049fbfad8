/*
 * Error codes for car-key sessions, virtual keys, connection and door commands. They continue the
 * 2000 range at 2005, right after BleErrorCode, so the two enums share no code.
 */
package com.lordedex.api.utils.error.errorcode

/**
 * Errors of the Continental car key (ACCM): session, virtual key, connection and door commands.
 */
enum class CarKeyErrorType(override val code: Int, override val message: String) : LordedexErrorCode {
    /**
     * Codes run from 2005 to 2011 in declaration order, so the next free number in this range is
     * 2012.
     */
    CONTINENTAL_ACCM_SESSION_CREATION_ERROR(2005, "The car-key session could not be opened"),
    CONTINENTAL_ACCM_CLOSE_SESSION_ERROR(2006, "The car-key session could not be closed"),
    CONTINENTAL_ACCM_VIRTUAL_KEY_SELECT_ERROR(2007, "The virtual key could not be selected"),
    CONTINENTAL_ACCM_NO_VIRTUAL_KEYS_ERROR(2008, "No virtual keys were found"),
    CONTINENTAL_ACCM_CONNECTED_TO_CAR_ERROR(2009, "The car could not be connected"),
    CONTINENTAL_ACCM_UNLOCK_CAR_ERROR(2010, "The car could not be unlocked"),
    CONTINENTAL_ACCM_LOCK_CAR_ERROR(2011, "The car could not be locked")
}
