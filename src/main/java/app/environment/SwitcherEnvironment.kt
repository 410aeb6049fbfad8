/*
 * Persists the selected environment's name in shared preferences under SWITCHER_ENV and reads it
 * back as an Environment on each access, returning DARWIN1QA when the stored value is missing or
 * blank.
 */
package app.environment

import android.content.Context
import android.content.SharedPreferences
import app.config.ConfigSourceKt
import com.lordedex.api.impl.utils.MassivSharedPreferences
import com.lordedex.api.impl.utils.putAndCommit

class SwitcherEnvironment private constructor(
        context: Context,
        extra: Int?
) : EnvironmentStore {
    private val preferences: SharedPreferences = MassivSharedPreferences(context)

    override fun saveEnvironment(enironmentString: String) {
        preferences.putAndCommit("SWITCHER_ENV", enironmentString)
    }

    override val environment: Environment
        get() {
            return preferences.getString("SWITCHER_ENV", "")?.let {
                if (it.isBlank()) Environment.DARWIN1QA else Environment.fromString(it)
            } ?: Environment.DARWIN1QA
        }

    /**
     * With the constructor private, instances come through this companion, which hands
     * ::SwitcherEnvironment to ConfigSourceKt.
     */
    companion object : ConfigSourceKt<EnvironmentStore, Context, Int?>(::SwitcherEnvironment)
}
