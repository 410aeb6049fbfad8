package com.lordedex.hardwaresdk.core.enums

/**
 * A door operation sent to a car key; value is the name the backend uses for it.
 */
enum class Operation(val value: String) {
    LOCK("LOCK"),
    UNLOCK("UNLOCK")
}
