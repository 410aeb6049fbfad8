package com.lordedex.massiv.enumerable

/** How the app puts the user in touch with support. */
enum class ContactSupportMode {
    CALL
}
