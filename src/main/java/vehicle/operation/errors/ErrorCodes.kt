/*
 * Turns a device result code and sub-code pair into an OperationError with an operation type and
 * readable message. A static table in the companion object is filled once when the companion is
 * first initialized and only read afterwards. errorFor looks up the joined key from toKey, handles
 * one result code before any lookup, and falls back to a new UNRECOGNIZED error for unknown pairs.
 * fromStatus reads the two codes from a LocationViewModelFactory and delegates to errorFor.
 */
package vehicle.operation.errors

import unnamed.LocationViewModelFactory

class ErrorCodes {

    companion object Factory {
        /**
         * Keys are toKey(category, index) of the stored value, e.g. 33483 holds category 3348 and
         * index 3; lookups return these shared instances, so every caller matching a key gets the
         * same object.
         */
        private val errorsByCode = HashMap<Int, OperationError>()

        /**
         * Categories follow the operation type: 3346 check-in (1–8), 3347 check-out, 3348 lock,
         * 3349 unlock driver, 3350 unlock all, 3351 locate, 3352 and 3353 ignition, and 3355
         * end-book conditions; 3354 has no entries.
         */
        init {
            errorsByCode.put(33461, OperationError(OperationType.CHECK_IN, 3346, 1, "Check-In failed - could not authenticate"))
            errorsByCode.put(33463, OperationError(OperationType.CHECK_IN, 3346, 3, "Check-In failed due to invalid start or end time"))
            errorsByCode.put(33462, OperationError(OperationType.CHECK_IN, 3346, 2, "Check-In failed due to no device time"))
            errorsByCode.put(33464, OperationError(OperationType.CHECK_IN, 3346, 4, "Check-In failed due to invalid Device ID"))
            errorsByCode.put(33465, OperationError(OperationType.CHECK_IN, 3346, 5, "Check-In failed due to invalid device serial number"))
            errorsByCode.put(33466, OperationError(OperationType.CHECK_IN, 3346, 6, "Check-In failed due to no public keys on device"))
            errorsByCode.put(33467, OperationError(OperationType.CHECK_IN, 3346, 7, "Check-In failed due to reservation already in progress"))
            errorsByCode.put(33468, OperationError(OperationType.CHECK_IN, 3346, 8, "Check-in failed due to reservation expiry"))
            errorsByCode.put(33471, OperationError(OperationType.CHECK_OUT, 3347, 1, "Check-Out failed due to End Book Conditions"))
            errorsByCode.put(33472, OperationError(OperationType.CHECK_OUT, 3347, 2, "Check-Out failed"))
            errorsByCode.put(33481, OperationError(OperationType.LOCK, 3348, 1, "Lock failed due to: Operation Already In Progress"))
            errorsByCode.put(33482, OperationError(OperationType.LOCK, 3348, 2, "Lock failed due to: Vehicle Error"))
            errorsByCode.put(33483, OperationError(OperationType.LOCK, 3348, 3, "Lock failed due to: Feedback Timeout"))
            errorsByCode.put(33484, OperationError(OperationType.LOCK, 3348, 4, "Lock failed due to: Keyfob Errors"))
            errorsByCode.put(33491, OperationError(OperationType.UNLOCK_DRIVER, 3349, 1, "Unlock-Driver failed due to: Operation Already In Progress"))
            errorsByCode.put(33492, OperationError(OperationType.UNLOCK_DRIVER, 3349, 2, "Unlock-Driver failed due to: Vehicle Error"))
            errorsByCode.put(33493, OperationError(OperationType.UNLOCK_DRIVER, 3349, 3, "Unlock-Driver failed due to: Feedback Timeout"))
            errorsByCode.put(33494, OperationError(OperationType.UNLOCK_DRIVER, 3349, 4, "Unlock-Driver failed due to: Keyfob Errors"))
            errorsByCode.put(33501, OperationError(OperationType.UNLOCK_ALL, 3350, 1, "Unlock-All failed due to: Operation Already In Progress"))
            errorsByCode.put(33502, OperationError(OperationType.UNLOCK_ALL, 3350, 2, "Unlock-All failed due to: Vehicle Error"))
            errorsByCode.put(33503, OperationError(OperationType.UNLOCK_ALL, 3350, 3, "Unlock-All failed due to: Feedback Timeout"))
            errorsByCode.put(33504, OperationError(OperationType.UNLOCK_ALL, 3350, 4, "Unlock-All failed due to: Keyfob Errors"))
            errorsByCode.put(33511, OperationError(OperationType.LOCATE, 3351, 1, "Locate failed due to: Command In Progress"))
            errorsByCode.put(33512, OperationError(OperationType.LOCATE, 3351, 2, "Locate failed due to: Vehicle Error"))
            errorsByCode.put(33513, OperationError(OperationType.LOCATE, 3351, 3, "Locate failed due to: Keyfob Error"))
            errorsByCode.put(33514, OperationError(OperationType.LOCATE, 3351, 4, "Locate failed due to: Cannot locate while other reservation in progress"))
            errorsByCode.put(33521, OperationError(OperationType.IGNITION_INHIBIT, 3352, 1, "Ignition Inhibit failed due to: Error"))
            errorsByCode.put(33522, OperationError(OperationType.IGNITION_INHIBIT, 3352, 2, "Ignition Inhibit failed due to: Ignition On"))
            errorsByCode.put(33531, OperationError(OperationType.IGNITION_ENABLE, 3353, 1, "Ignition Enable failed due to: Error"))
            errorsByCode.put(33551, OperationError(OperationType.END_BOOK_CONDITION, 3355, 1, "Check-Out failed due to Endbook Condition: Warning - No GPS"))
            errorsByCode.put(33552, OperationError(OperationType.END_BOOK_CONDITION, 3355, 2, "Check-Out failed due to Endbook Condition: Incorrect Location"))
            errorsByCode.put(33553, OperationError(OperationType.END_BOOK_CONDITION, 3355, 3, "Check-Out failed due to Endbook Condition: No Fuel Found"))
            errorsByCode.put(33554, OperationError(OperationType.END_BOOK_CONDITION, 3355, 4, "Check-Out failed due to Endbook Condition: Low Fuel"))
            errorsByCode.put(33555, OperationError(OperationType.END_BOOK_CONDITION, 3355, 5, "Check-Out failed due to Endbook Condition: Ignition On"))
        }

        /**
         * Result 3344 matches before the table is consulted, whatever errCode is, and yields a
         * fresh UNRECOGNIZED error. Otherwise errorFor(3348, 3) looks up 33483 and returns the
         * lock feedback-timeout entry, while errorFor(3348, 9) finds no 33489 and returns a new
         * UNRECOGNIZED error keeping 3348 and 9.
         */
        fun errorFor(res: Int, errCode: Int): OperationError {
            return if (res == 3344) {
                OperationError(OperationType.UNRECOGNIZED, res, errCode, "Operations failed due to no permission")
            } else {
                // The match is on joined digits only, so any pair that spells a stored key hits
                // it; for example (334, 61) also gives 33461 and returns the check-in entry with
                // category 3346.
                var orDefault = ErrorCodes.errorsByCode.get(toKey(res, errCode))
                if (orDefault == null) {
                    OperationError(OperationType.UNRECOGNIZED, res, errCode, "Unrecognized Error")
                } else {
                    orDefault
                }
            }
        }

        /**
         * Only resultCode() and errorCode() are read from statusData; all mapping happens in
         * errorFor.
         */
        fun fromStatus(statusData: LocationViewModelFactory): OperationError {
            return errorFor(statusData.resultCode(), statusData.errorCode())
        }

        // Joins the decimal digits of both codes, e.g. 3346 and 1 give 33461.
        fun toKey(res: Int, errCode: Int): Int {
            val res1 = res.toString()
            // toInt throws NumberFormatException when the joined text is not a valid Int. That
            // happens with a negative errCode, where 3346 and -1 give "3346-1", or when the digits
            // exceed Int range.
            return (res1 + errCode.toString()).toInt()
        }
    }
}
