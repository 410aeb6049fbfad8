package app.agency

/** An agency's endpoints, token and name, applied over the app configuration. */
data class AgencyConfig(
    val baseUrl: String,
    val gatewayUrl: String,
    val authToken: String,
    val agencyDisplayName: String
)
