package app.config

/** Keys of the values the app keeps in its preferences. */
object PreferenceKeys {
    const val PROFILE_MODE = "PROFILE_MODE"
}
