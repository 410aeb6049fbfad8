package analytics

/** App events sent through [MassivAnalyticsManager], under their action name. */
enum class TrackedEvent(val action: String) {
    AVAILABLE_VEHICLES("available_vehicles_shown")
}
