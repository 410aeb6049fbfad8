package vehicle.operation.errors

/**
 * The device operation an error belongs to; UNRECOGNIZED for codes the table does not hold.
 */
enum class OperationType {
    CHECK_IN,
    CHECK_OUT,
    LOCK,
    UNLOCK_DRIVER,
    UNLOCK_ALL,
    LOCATE,
    IGNITION_INHIBIT,
    IGNITION_ENABLE,
    END_BOOK_CONDITION,
    UNRECOGNIZED
}
