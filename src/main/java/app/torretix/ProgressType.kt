package app.torretix

/** The profile-edit action that a SettingsState reports on. */
enum class ProgressType {
    SAVE,
    GET_RESERVATION_STEPS,
    LINK_BUSINESS_PROFILE,
    CHANGE_PASSWORD
}
