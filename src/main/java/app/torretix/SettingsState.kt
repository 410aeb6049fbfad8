package app.torretix

import com.lordedex.api.impl.responses.Customer
import com.lordedex.api.interfaces.Error

/** What the profile-edit screen shows: progress of one action, the customer, and its outcome. */
data class SettingsState(
    val loading: Boolean = false,
    val progressType: ProgressType? = null,
    val customer: Customer? = null,
    val message: String? = null,
    val error: Error? = null
)
