package app.environment

import android.content.Context
import app.config.configStore

/** Keeps the environment the switcher selected. */
interface EnvironmentStore {
    fun saveEnvironment(enironmentString: String)

    val environment: Environment?

    companion object {
        /** The app's store: the switcher's preferences. */
        fun getInstance(context: Context): EnvironmentStore = configStore(SwitcherEnvironment, context)
    }
}
