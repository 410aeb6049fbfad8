package app.environment

/**
 * A backend environment the switcher can select. displayName is what the switcher lists and what
 * the store saves; configKey is the environment's top-level key in the switcher resource.
 */
enum class Environment(val displayName: String, val configKey: String) {
    DARWIN1QA("Darwin1 QA", "darwin1qa");

    companion object {
        /** The environment whose display name is the stored string. */
        fun fromString(value: String): Environment =
            values().firstOrNull { it.displayName == value } ?: valueOf(value)
    }
}
